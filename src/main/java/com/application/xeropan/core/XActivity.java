package com.application.xeropan.core;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.application.xeropan.R;
import com.application.xeropan.android.XeropanApplication;
import com.application.xeropan.android.XeropanApplication_;
import com.application.xeropan.classroom.model.StudentNotFoundEvent;
import com.application.xeropan.classroom.net.ClassRoomChatWebServerService;
import com.application.xeropan.classroom.net.ClassRoomWebServerService;
import com.application.xeropan.fragments.TitleBar;
import com.application.xeropan.fragments.UxShopFragment;
import com.application.xeropan.fragments.UxShopFragment_;
import com.application.xeropan.models.dto.NotificationDTO;
import com.application.xeropan.models.dto.OptionsDTO;
import com.application.xeropan.models.dto.ProfileDTO;
import com.application.xeropan.net.WebServerService;
import com.application.xeropan.shop.logic.ShopProvider;
import com.application.xeropan.tests.LessonTimer;
import com.application.xeropan.utils.DialogMessage;
import com.application.xeropan.utils.ErrorDialogHelper;
import com.application.xeropan.utils.NotificationHelper;
import com.application.xeropan.utils.ProPopUpFactory;
import com.application.xeropan.utils.SimplePopupHelper;
import com.application.xeropan.utils.UserActionManager;
import com.application.xeropan.views.PulseLoadingView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.UiThread;
import org.greenrobot.eventbus.Subscribe;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Base of every screen. It holds the app's services, the push/notch extras every screen takes,
 * the loading overlays, the error dialog, in-app notifications (pushes and info bars), server
 * options, and the shop fragment a screen may host. Every screen is registered on the ServiceBus
 * from onCreate to onDestroy.
 */
@EActivity
public class XActivity extends AppCompatActivity implements ShopProvider {

    private static final String TAG = XActivity.class.getSimpleName();

    /**
     * The outer key of the option map that WebServerService.setOption sends.
     */
    static final String OPTION_KEY = "option";
    private static final int DEFAULT_LOADING_FADE_IN = 200;
    private static final float DEFAULT_LOADING_ALPHA = 0.5f;

    /**
     * Asks the screen to colour the status bar (a colour resource).
     */
    public interface StatusBarColorCallback {
        void changeColor(int colorRes);
    }

    @App
    public XeropanApplication app;

    @Bean
    public WebServerService webServerService;

    @Bean
    public UserActionManager userActionManager;

    @Bean
    public NotificationHelper notificationHelper;

    @Bean
    public XAudioManager audioManager;

    @Bean
    public ClassRoomWebServerService classRoomWebServerService;

    @Bean
    public ClassRoomChatWebServerService classRoomChatService;

    @Bean
    public ErrorDialogHelper errorDialogHelper;

    @Extra
    protected int notificationIdFromPush;

    @Extra
    protected int notchHeight;

    @Extra("notification_id_key")
    protected int pushNotificationId;

    @Extra("chat_push_id_key")
    protected int chatPushId;

    @InstanceState
    protected boolean cameraLaunched;

    @InstanceState
    protected String currentPhotoPath;

    /**
     * Shows the screen's popups (one at a time).
     */
    protected SimplePopupHelper simplePopupHelper = new SimplePopupHelper();

    /**
     * The free-tier lesson timer of screens that show it; null where there is none (and for PRO
     * users).
     */
    protected LessonTimer lessonTimer;

    public StatusBarColorCallback statusBarColorCallback;

    /**
     * False while the shop screen is closing, so back does not close it twice.
     */
    protected boolean backPressEnabled = true;

    /**
     * True while the shop screen is on screen.
     */
    protected boolean shopScreenActive;

    protected boolean started;
    private UxShopFragment shopFragment;
    private View shopHost;
    private PulseLoadingView xLoadingView;
    private PulseLoadingView fullScreenLoadingView;
    private final ArrayList<NotificationDTO> pushMessages = new ArrayList<>();

    /**
     * Detaches a global layout listener once it has done its work.
     */
    public static void removeOnGlobalLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
        if (view != null) {
            view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ServiceBus.register(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        started = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        notificationHelper.setCurrentActivity(this);
        checkNotifications();
    }

    @Override
    protected void onPause() {
        super.onPause();
        notificationHelper.releaseActivity(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        started = false;
    }

    @Override
    protected void onDestroy() {
        ServiceBus.unregister(this);
        super.onDestroy();
    }

    /**
     * Runs after every setContentView. Loading overlays belong to the old content, so they are
     * dropped and made again on the next show.
     */
    public void setupBase() {
        xLoadingView = null;
        fullScreenLoadingView = null;
    }

    public boolean isStarted() {
        return started;
    }

    public int getNotificationIdFromPush() {
        return notificationIdFromPush;
    }

    /**
     * Manufacturer and model, e.g. "Google Pixel 4".
     */
    public String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * Strings follow the language chosen in the app (XeropanApplication.changeLocale), which
     * changes the application's resources, not the ones this screen was created with.
     */
    public Resources getResourcesForString() {
        if (app != null) {
            return app.getBaseContext().getResources();
        }
        return getResources();
    }

    /**
     * A context for newBase in the app's language, for attachBaseContext.
     */
    protected Context updateBaseContextLocale(Context newBase) {
        XeropanApplication application = XeropanApplication_.getInstance();
        if (application == null || application.getSettings() == null || application.getSettings().getLanguage() == null) {
            return newBase;
        }
        Configuration configuration = new Configuration(newBase.getResources().getConfiguration());
        configuration.setLocale(XeropanApplication.toLocale(application.getSettings().getLanguage()));
        return newBase.createConfigurationContext(configuration);
    }

    public boolean hasTimeInLessonsLimit() {
        return app.getCurrentUser() != null && app.getCurrentUser().hasTimeInLessonsLimit();
    }

    public void finishWithOk() {
        setResult(RESULT_OK);
        finish();
    }

    public void setStatusBarColor(int colorRes) {
        getWindow().setStatusBarColor(ContextCompat.getColor(this, colorRes));
    }

    /**
     * The screen's title bar fragment (id titleBar), or null on screens without one.
     */
    public TitleBar getTitleBar() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.titleBar);
        return fragment instanceof TitleBar ? (TitleBar) fragment : null;
    }

    // region Loading overlays

    public void showXLoading() {
        showXLoading(DEFAULT_LOADING_FADE_IN, DEFAULT_LOADING_ALPHA);
    }

    public void showXLoading(int fadeInDuration) {
        showXLoading(fadeInDuration, DEFAULT_LOADING_ALPHA);
    }

    /**
     * Dims the screen's content (alpha 0..1) with a pulsing logo over it.
     */
    public void showXLoading(final int fadeInDuration, final float alpha) {
        // Also called from @Background methods (ClassRoomSettingsActivity.leaveClassRoom).
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread(() -> showXLoading(fadeInDuration, alpha));
            return;
        }
        ViewGroup content = findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        if (xLoadingView == null) {
            xLoadingView = new PulseLoadingView(this);
        }
        xLoadingView.show(content, fadeInDuration, alpha);
    }

    public void hideXLoading() {
        hideXLoading(null, false);
    }

    public void hideXLoading(PulseLoadingView.DoneCallback callback) {
        hideXLoading(callback, false);
    }

    /**
     * Removes the content overlay (at once with force) and then calls callback. With no overlay
     * on screen the callback runs right away.
     */
    @UiThread
    public void hideXLoading(PulseLoadingView.DoneCallback callback, boolean force) {
        if (xLoadingView == null) {
            if (callback != null) {
                callback.onDone();
            }
            return;
        }
        xLoadingView.hide(callback, force);
    }

    /**
     * Like showXLoading, but over the whole window, bars included.
     */
    @UiThread
    public void showFullScreenLoading(int fadeInDuration, float alpha) {
        ViewGroup decor = (ViewGroup) getWindow().getDecorView();
        if (fullScreenLoadingView == null) {
            fullScreenLoadingView = new PulseLoadingView(this);
        }
        fullScreenLoadingView.show(decor, fadeInDuration, alpha);
    }

    @UiThread
    public void hideFullScreenLoading(PulseLoadingView.DoneCallback callback, boolean force) {
        if (fullScreenLoadingView == null) {
            if (callback != null) {
                callback.onDone();
            }
            return;
        }
        fullScreenLoadingView.hide(callback, force);
    }

    // endregion

    /**
     * Shows the error dialog: its retry and cancel buttons call the message's adapter.
     */
    public void handleError(final DialogMessage dialogMessage) {
        runOnUiThread(() -> errorDialogHelper.showErrorDialog(XActivity.this, dialogMessage));
    }

    // region Notifications

    /**
     * Loads the pushes that arrived while the app was closed (their ids are kept in Settings).
     */
    @UiThread
    public void checkNotifications() {
        ArrayList<Integer> ids = app.getSettings().getPushNotifications();
        if (!ids.isEmpty()) {
            app.getSettings().storePushNotifications(null);
            fetchPushMessages(ids);
        }
    }

    /**
     * Loads each push by id and shows them all once every request has answered. A push that
     * fails to load is left out.
     */
    @Background
    public void fetchPushMessages(final ArrayList<Integer> ids) {
        final int[] pending = {ids.size()};
        for (Integer id : ids) {
            webServerService.getNotification(id, new Callback<NotificationDTO>() {
                @Override
                public void success(NotificationDTO notificationDTO, Response response) {
                    synchronized (pushMessages) {
                        if (notificationDTO != null) {
                            pushMessages.add(notificationDTO);
                        }
                    }
                    done();
                }

                @Override
                public void failure(RetrofitError error) {
                    Log.d(TAG, "Push message could not be loaded");
                    done();
                }

                private void done() {
                    synchronized (pending) {
                        pending[0]--;
                        if (pending[0] == 0) {
                            showPushes();
                        }
                    }
                }
            });
        }
    }

    @UiThread
    public void showPushes() {
        List<NotificationDTO> toShow;
        synchronized (pushMessages) {
            toShow = new ArrayList<>(pushMessages);
            pushMessages.clear();
        }
        for (NotificationDTO notification : toShow) {
            showNotification(notification);
        }
    }

    @UiThread
    public void showNotification(NotificationDTO notification) {
        notificationHelper.showInfoBar(this, notification);
    }

    /**
     * Screens that show classroom data answer this (the student is gone from the classroom
     * service); the others ignore it.
     */
    @Subscribe
    public void onStudentNotFoundEvent(StudentNotFoundEvent event) {
        Log.d(TAG, "Student not found");
    }

    // endregion

    // region Server options

    @Background
    public void setOption(String id, String value, Callback<OptionsDTO> optionsCallback) {
        HashMap<String, String> values = new HashMap<>();
        values.put(id, value);
        HashMap<String, HashMap<String, String>> request = new HashMap<>();
        request.put(OPTION_KEY, values);
        webServerService.setOption(request, optionsCallback);
    }

    /**
     * Int options go over the wire as their decimal text ("1", "0").
     */
    @Background
    public void setOption(String id, int value, Callback<OptionsDTO> optionsCallback) {
        setOption(id, String.valueOf(value), optionsCallback);
    }

    /**
     * Sets the option without waiting for the answer; a failure only goes to the log.
     */
    public void setOption(final String id, int value) {
        setOption(id, value, new Callback<OptionsDTO>() {
            @Override
            public void success(OptionsDTO optionsDTO, Response response) {
                Log.d(TAG, "Option set: " + id);
            }

            @Override
            public void failure(RetrofitError error) {
                Log.d(TAG, "Option could not be set: " + id);
            }
        });
    }

    @Background
    public void endTutorial(Callback<ProfileDTO> profileDTOCallback) {
        webServerService.updateTutorialComplete(profileDTOCallback);
    }

    // endregion

    // region Shop

    @Override
    public UxShopFragment getShop() {
        return shopFragment;
    }

    public UxShopFragment getShopFragment() {
        return shopFragment;
    }

    public void setShopFragment(UxShopFragment shopFragment) {
        this.shopFragment = shopFragment;
    }

    /**
     * Puts a new shop fragment into container. BANNER only prepares it; TIMER also opens the shop
     * screen once the shop is ready.
     */
    public void initShopFragment(RelativeLayout container, ShopProvider.ProvideFor provideFor) {
        addShopFragment(container, UxShopFragment_.builder().provideFor(provideFor).build());
    }

    public void initAndShowProPopup(ProPopUpFactory.Type type, View container) {
        initAndShowProPopup(type, container, null);
    }

    /**
     * Shows the PRO popup of the given type. A shop that is already there shows it at once;
     * otherwise a shop fragment is put into container and shows it when ready. teacherImageUrl
     * (may be null) is for the classroom popups.
     */
    public void initAndShowProPopup(ProPopUpFactory.Type type, View container, String teacherImageUrl) {
        if (shopFragment != null && shopFragment.isAdded()) {
            shopFragment.showProPopup(this, type, teacherImageUrl);
            return;
        }
        addShopFragment(container, UxShopFragment_.builder().proPopupType(type).teacherImageUrl(teacherImageUrl).build());
    }

    /**
     * Removes the shop fragment, so the next popup gets a fresh one.
     */
    public void forceClearShop() {
        if (shopFragment != null) {
            shopFragment.onDispose();
            if (shopFragment.isAdded()) {
                getSupportFragmentManager().beginTransaction().remove(shopFragment).commitAllowingStateLoss();
            }
            shopFragment = null;
        }
        shopScreenActive = false;
        backPressEnabled = true;
    }

    public void showShop() {
        if (getShop() != null && !shopScreenActive && shopHost instanceof RelativeLayout) {
            shopScreenActive = true;
            getShop().showShopScreen((RelativeLayout) shopHost);
            if (statusBarColorCallback != null) {
                statusBarColorCallback.changeColor(R.color.shop_bg_start_color);
            }
        }
    }

    public boolean shopIsOnScreen() {
        return shopScreenActive;
    }

    protected void closeShopScreen() {
        if (getShop() != null && shopHost instanceof RelativeLayout) {
            backPressEnabled = false;
            getShop().hideShopScreen((RelativeLayout) shopHost, this::shopClosed);
        } else {
            shopClosed();
        }
    }

    /**
     * Back (and the shop's X) closes the shop while it is on screen; otherwise it leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if (shopIsOnScreen()) {
            if (backPressEnabled) {
                closeShopScreen();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Called once the shop screen is gone.
     */
    protected void shopClosed() {
        shopScreenActive = false;
        backPressEnabled = true;
    }

    private void addShopFragment(View container, UxShopFragment fragment) {
        if (shopFragment != null && shopFragment != fragment) {
            shopFragment.onDispose();
        }
        shopFragment = fragment;
        shopHost = container;
        getSupportFragmentManager().beginTransaction().replace(container.getId(), fragment).commitAllowingStateLoss();
    }

    // endregion
}
