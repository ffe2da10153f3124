/*
 * Shows a full-screen logo that fades in on start and waits for an in-app broadcast of
 * ACTION_HIDE_LOADING. The receiver is registered in onCreate and unregistered in onDestroy. On
 * the broadcast, hide() fades out the whole screen and then finishes the activity without a
 * closing transition.
 */
package com.application.xeropan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.application.xeropan.core.XActivity;
import com.application.xeropan.utils.AnimationHelper;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * A full-screen loading screen: the logo fades in over fadeInAnimDuration milliseconds and stays
 * until the app broadcasts ACTION_HIDE_LOADING (to this package); then the screen fades out and
 * closes.
 */
@EActivity(R.layout.activity_loading)
public class LoadingActivity extends XActivity {

    public static final String ACTION_HIDE_LOADING = "com.application.xeropan.action.HIDE_LOADING";
    private static final int FADE_OUT_DURATION = 300;

    /**
     * Defaults to 300 ms when the starting intent does not carry this extra.
     */
    @Extra
    int fadeInAnimDuration = 300;

    @ViewById
    ImageView image;
    @ViewById
    RelativeLayout root;
    @ViewById
    LinearLayout logo;

    private BroadcastReceiver hideReceiver;

    /**
     * Made before onCreate; registered while the screen exists.
     */
    void initReciever() {
        hideReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // hide() is annotated @UiThread, so the fade is started on the main thread.
                hide();
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter(ACTION_HIDE_LOADING);
        // From API 33, RECEIVER_NOT_EXPORTED keeps other apps from delivering this broadcast;
        // earlier versions have no such flag and use the plain overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(hideReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(hideReceiver, filter);
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate, so the receiver does not outlive the activity.
        unregisterReceiver(hideReceiver);
        super.onDestroy();
    }

    @AfterViews
    void init() {
        // Only the logo fades in here, while hide() fades the outer root, so the whole screen
        // leaves at once.
        AnimationHelper.alphaFadeInAnimation(logo, fadeInAnimDuration);
    }

    @UiThread
    void hide() {
        AnimationHelper.alphaFadeOutAnimation(root, FADE_OUT_DURATION, new AnimationHelper.OnAnimationEndListener() {
            @Override
            public void onAnimationEnd() {
                finish();
                // Zero animations replace the system's closing transition, so the fade-out is the
                // only visible exit.
                overridePendingTransition(0, 0);
            }
        });
    }
}
