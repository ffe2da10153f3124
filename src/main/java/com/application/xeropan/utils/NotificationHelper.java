package com.application.xeropan.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.application.xeropan.R;
import com.application.xeropan.models.dto.NotificationDTO;

import java.lang.ref.WeakReference;

import org.androidannotations.annotations.EBean;

/**
 * The in-app info bar: a banner at the top of the current screen with an icon, a title and a
 * description (pushes, CEO messages and the app's own notices). One bar at a time. A tap closes
 * it and calls the cancel callback, if one is set.
 */
@EBean(scope = EBean.Scope.Singleton)
public class NotificationHelper {

    /**
     * How long a plain info bar stays before it closes by itself.
     */
    static final int INFO_BAR_DURATION = 4000;
    private static final int ANIMATION_DURATION = 300;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private WeakReference<Activity> currentActivity = new WeakReference<>(null);
    private View infoBar;
    private View.OnClickListener infoBarCancelCallback;
    private final Runnable autoHide = this::clear;

    /**
     * The screen that a bar without an explicit activity goes to. XActivity sets it when it
     * comes to the front.
     */
    public void setCurrentActivity(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    /**
     * Forgets the activity if it is the current one, so a closed screen is not kept.
     */
    public void releaseActivity(Activity activity) {
        if (currentActivity.get() == activity) {
            currentActivity = new WeakReference<>(null);
        }
    }

    /**
     * Shows the bar on the given screen; it closes by itself after a few seconds.
     */
    public void showInfoBar(Activity activity, NotificationDTO notification) {
        show(activity, notification, false);
    }

    /**
     * Shows the bar on the current screen. A sticky bar stays until it is tapped.
     */
    public void showInfoBar(NotificationDTO notification, boolean sticky) {
        show(currentActivity.get(), notification, sticky);
    }

    /**
     * A message bar: like an info bar, but it stays until it is tapped.
     */
    public void showMessage(Activity activity, NotificationDTO notification) {
        show(activity, notification, true);
    }

    public boolean isShowing() {
        return infoBar != null && infoBar.getParent() != null;
    }

    /**
     * Called with the bar's view when the user closes the bar. Null removes it.
     */
    public void setInfoBarCancelCallback(View.OnClickListener infoBarCancelCallback) {
        this.infoBarCancelCallback = infoBarCancelCallback;
    }

    /**
     * Removes the bar on screen, if any, without calling the cancel callback.
     */
    public void clear() {
        handler.removeCallbacks(autoHide);
        if (infoBar != null && infoBar.getParent() instanceof ViewGroup) {
            ((ViewGroup) infoBar.getParent()).removeView(infoBar);
        }
        infoBar = null;
    }

    private void show(Activity activity, NotificationDTO notification, boolean sticky) {
        if (activity == null || activity.isFinishing() || notification == null) {
            return;
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        clear();
        final View bar = LayoutInflater.from(activity).inflate(R.layout.view_info_bar, content, false);
        ((TextView) bar.findViewById(R.id.infoBarTitle)).setText(notification.getTitle());
        TextView description = bar.findViewById(R.id.infoBarDescription);
        description.setText(notification.getDescription());
        description.setVisibility(notification.getDescription() == null || notification.getDescription().isEmpty() ? View.GONE : View.VISIBLE);
        ImageView icon = bar.findViewById(R.id.infoBarIcon);
        int iconRes = notification.getIcon() != null
                ? activity.getResources().getIdentifier(notification.getIcon(), "drawable", activity.getPackageName()) : 0;
        icon.setImageResource(iconRes != 0 ? iconRes : R.drawable.ic_info_bar_default);
        bar.setOnClickListener(v -> {
            clear();
            if (infoBarCancelCallback != null) {
                infoBarCancelCallback.onClick(v);
            }
        });
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP);
        content.addView(bar, params);
        infoBar = bar;
        if (UiUtils.isAnimationEnabled(activity)) {
            bar.setAlpha(0f);
            bar.animate().alpha(1f).setDuration(ANIMATION_DURATION).start();
        }
        if (!sticky) {
            handler.postDelayed(autoHide, INFO_BAR_DURATION);
        }
    }
}
