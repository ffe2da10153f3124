/*
 * Subclass of SimpleWebViewActivity that prepares it before and during startup. On creation it
 * fills inherited fields with shared service and helper singletons, intent extras and saved state,
 * then sets the layout, which binds the views and runs the parent's setupBase and init. Several
 * parent methods are overridden so their work goes through the UI-thread executor or a background
 * executor instead of the calling thread. A nested builder writes extras under the same keys that
 * injectExtras_ reads and starts the activity from a context, support fragment or platform
 * fragment. Extras and dependencies are in place before super.onCreate, but views exist only after
 * setContentView.
 */
package com.application.xeropan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.application.xeropan.android.XeropanApplication_;
import com.application.xeropan.classroom.net.ClassRoomChatWebServerService_;
import com.application.xeropan.classroom.net.ClassRoomWebServerService_;
import com.application.xeropan.core.XAudioManager_;
import com.application.xeropan.core.XWebView;
import com.application.xeropan.fragments.TitleBar;
import com.application.xeropan.models.dto.NotificationDTO;
import com.application.xeropan.models.dto.OptionsDTO;
import com.application.xeropan.models.dto.ProfileDTO;
import com.application.xeropan.net.WebServerService_;
import com.application.xeropan.utils.ErrorDialogHelper_;
import com.application.xeropan.utils.NotificationHelper_;
import com.application.xeropan.utils.UserActionManager_;
import com.application.xeropan.views.PulseLoadingView;

import java.util.ArrayList;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import retrofit.Callback;

public final class SimpleWebViewActivity_ extends SimpleWebViewActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Extra keys shared by the builder's setters and injectExtras_; changing a key string on one
     * side only would make that value arrive as missing.
     */
    public final static String HIDE_COIN_EXTRA = "hideCoin";
    public final static String TITLE_EXTRA = "title";
    public final static String URL_EXTRA = "url";
    public final static String SHARE_URL_EXTRA = "shareUrl";
    public final static String SHARE_HASH_EXTRA = "shareHash";
    public final static String CUSTOM_HTML_EXTRA = "customHtml";
    public final static String NOTIFICATION_ID_FROM_PUSH_EXTRA = "notificationIdFromPush";
    public final static String PUSH_NOTIFICATION_ID_EXTRA = "notification_id_key";
    public final static String CHAT_PUSH_ID_EXTRA = "chat_push_id_key";
    public final static String NOTCH_HEIGHT_EXTRA = "notchHeight";
    /**
     * Collects the listeners registered in init_ and calls them each time a content view is set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This activity's notifier is made current only around init_ and super.onCreate, so the
        // registerOnViewChangedListener call in init_ attaches to it; the earlier notifier is put
        // back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate so the parent's onCreate already sees the injected
        // singletons, extras and restored state.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout fires notifyViewChanged, which calls onViewChanged; webView and
        // titleBar stay unset until this point.
        setContentView(R.layout.activity_simple_webview);
    }

    /**
     * Dependencies are assigned first, then extras and saved state; the two bundles write
     * different fields, so neither overwrites the other.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = XeropanApplication_.getInstance();
        notificationHelper = NotificationHelper_.getInstance_(this);
        userActionManager = UserActionManager_.getInstance_(this);
        audioManager = XAudioManager_.getInstance_(this);
        webServerService = WebServerService_.getInstance_(this);
        classRoomWebServerService = ClassRoomWebServerService_.getInstance_(this);
        classRoomChatService = ClassRoomChatWebServerService_.getInstance_(this);
        errorDialogHelper = ErrorDialogHelper_.getInstance_(this);
        injectExtras_();
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Both views are assigned before setupBase and then init run, so those methods can rely on
        // them; a fragment id absent from the layout gives a null titleBar.
        webView = ((XWebView) hasViews.internalFindViewById(R.id.webView));
        titleBar = ((TitleBar) findSupportFragmentById(R.id.titleBar));
        setupBase();
        init();
    }

    private void injectExtras_() {
        // With no extras bundle, or a key missing from it, the matching field keeps its current
        // value, so absent keys never overwrite defaults or values from an earlier intent.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(NOTIFICATION_ID_FROM_PUSH_EXTRA)) {
                notificationIdFromPush = extras_.getInt(NOTIFICATION_ID_FROM_PUSH_EXTRA);
            }
            if (extras_.containsKey(NOTCH_HEIGHT_EXTRA)) {
                notchHeight = extras_.getInt(NOTCH_HEIGHT_EXTRA);
            }
            if (extras_.containsKey(PUSH_NOTIFICATION_ID_EXTRA)) {
                pushNotificationId = extras_.getInt(PUSH_NOTIFICATION_ID_EXTRA);
            }
            if (extras_.containsKey(CHAT_PUSH_ID_EXTRA)) {
                chatPushId = extras_.getInt(CHAT_PUSH_ID_EXTRA);
            }
            if (extras_.containsKey(TITLE_EXTRA)) {
                title = extras_.getString(TITLE_EXTRA);
            }
            if (extras_.containsKey(URL_EXTRA)) {
                url = extras_.getString(URL_EXTRA);
            }
            if (extras_.containsKey(SHARE_URL_EXTRA)) {
                shareUrl = extras_.getString(SHARE_URL_EXTRA);
            }
            if (extras_.containsKey(SHARE_HASH_EXTRA)) {
                shareHash = extras_.getString(SHARE_HASH_EXTRA);
            }
            if (extras_.containsKey(CUSTOM_HTML_EXTRA)) {
                customHtml = extras_.getString(CUSTOM_HTML_EXTRA);
            }
            if (extras_.containsKey(HIDE_COIN_EXTRA)) {
                hideCoin = extras_.getBoolean(HIDE_COIN_EXTRA);
            }
        }
    }

    /**
     * Replacing the intent re-reads its extras into the fields; keys missing from the new intent
     * leave the old values in place.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // A first launch has no saved bundle, so cameraLaunched and currentPhotoPath keep their
        // initial values.
        if (savedInstanceState == null) {
            return ;
        }
        // Keys must match those written in onSaveInstanceState; a missing key gives false and null
        // here.
        cameraLaunched = savedInstanceState.getBoolean("cameraLaunched");
        currentPhotoPath = savedInstanceState.getString("currentPhotoPath");
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView overload notifies listeners, so view binding runs whichever
        // overload is used; a second call runs onViewChanged, setupBase and init again.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * The cast is unchecked; asking for the wrong view type fails with ClassCastException where
     * the caller assigns the result.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    /**
     * Entry points for building a start intent; all three overloads lead to the same builder.
     */
    public static SimpleWebViewActivity_.IntentBuilder_ intent(Context context) {
        return new SimpleWebViewActivity_.IntentBuilder_(context);
    }

    public static SimpleWebViewActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new SimpleWebViewActivity_.IntentBuilder_(supportFragment);
    }

    public static SimpleWebViewActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new SimpleWebViewActivity_.IntentBuilder_(fragment);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Camera state is saved so a photo flow can continue after the activity is recreated; see
        // restoreSavedInstanceState_ for the matching keys.
        outState.putBoolean("cameraLaunched", cameraLaunched);
        outState.putString("currentPhotoPath", currentPhotoPath);
    }

    @Override
    public void checkNotifications() {
        // The parent's work is handed to UiThreadExecutor with an empty id and zero delay, so it
        // runs on the main thread whatever thread calls this.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SimpleWebViewActivity_.super.checkNotifications();
            }

        }
        , 0);
    }

    @Override
    public void endTutorial(final Callback<ProfileDTO> callback) {
        // The parent's endTutorial runs as a BackgroundExecutor task with an empty id and serial
        // and no delay; its result reaches the caller only through the callback.
        BackgroundExecutor.Task task_ = new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    // Any Throwable is passed to the default uncaught exception handler, so a
                    // failure on the worker thread is reported like a crash rather than lost
                    // inside the executor.
                    SimpleWebViewActivity_.super.endTutorial(callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        ;
        BackgroundExecutor.execute(task_);
    }

    @Override
    public void fetchPushMessages(final ArrayList<Integer> pushMessages) {
        // The list is captured by reference, so changes the caller makes after this call can be
        // seen by the background task.
        BackgroundExecutor.Task task_ = new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    SimpleWebViewActivity_.super.fetchPushMessages(pushMessages);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        ;
        BackgroundExecutor.execute(task_);
    }

    @Override
    public void hideFullScreenLoading(final PulseLoadingView.DoneCallback doneCallback, final boolean callbackOnEnd) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SimpleWebViewActivity_.super.hideFullScreenLoading(doneCallback, callbackOnEnd);
            }

        }
        , 0);
    }

    @Override
    public void hideXLoading(final PulseLoadingView.DoneCallback doneCallback, final boolean callbackOnEnd) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SimpleWebViewActivity_.super.hideXLoading(doneCallback, callbackOnEnd);
            }

        }
        , 0);
    }

    @Override
    public void setOption(final String name, final int value, final Callback<OptionsDTO> callback) {
        BackgroundExecutor.Task task_ = new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    SimpleWebViewActivity_.super.setOption(name, value, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        ;
        BackgroundExecutor.execute(task_);
    }

    @Override
    public void setOption(final String name, final String value, final Callback<OptionsDTO> callback) {
        BackgroundExecutor.Task task_ = new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    SimpleWebViewActivity_.super.setOption(name, value, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        ;
        BackgroundExecutor.execute(task_);
    }

    @Override
    public void showFullScreenLoading(final int duration, final float alpha) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SimpleWebViewActivity_.super.showFullScreenLoading(duration, alpha);
            }

        }
        , 0);
    }

    @Override
    public void showNotification(final NotificationDTO notificationDTO) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SimpleWebViewActivity_.super.showNotification(notificationDTO);
            }

        }
        , 0);
    }

    @Override
    public void showPushes() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SimpleWebViewActivity_.super.showPushes();
            }

        }
        , 0);
    }

    /**
     * Looks up in the support fragment manager, matching the support fragment types used elsewhere
     * here.
     */
    private Fragment findSupportFragmentById(int id) {
        return getSupportFragmentManager().findFragmentById(id);
    }

    /**
     * Chainable builder; for example intent(ctx).url(u).hideCoin(true).startForResult(1) fills the
     * url and hideCoin extras and then starts from ctx.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<SimpleWebViewActivity_.IntentBuilder_>
    {

        /**
         * At most one of these two is set, by the constructor used; startForResult starts through
         * it so the result returns to that fragment.
         */
        private android.app.Fragment fragment_;
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, SimpleWebViewActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity is used as the context, so the fragment should be attached
            // when the builder is created.
            super(fragment.getActivity(), SimpleWebViewActivity_.class);
            fragmentSupport_ = fragment;
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), SimpleWebViewActivity_.class);
            fragment_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Start routes in order: support fragment, platform fragment, Activity context,
            // otherwise plain startActivity. A builder made from an application context takes the
            // last route, so requestCode is ignored and no result comes back.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // Returned for follow-up calls after launch, bound to the builder's context.
            return new PostActivityStarter(context);
        }

        /**
         * Each setter stores one extra under its shared key and returns the builder for chaining;
         * calling a setter twice keeps the later value.
         */
        public SimpleWebViewActivity_.IntentBuilder_ hideCoin(boolean hideCoin) {
            return super.extra(HIDE_COIN_EXTRA, hideCoin);
        }

        public SimpleWebViewActivity_.IntentBuilder_ title(String title) {
            return super.extra(TITLE_EXTRA, title);
        }

        public SimpleWebViewActivity_.IntentBuilder_ url(String url) {
            return super.extra(URL_EXTRA, url);
        }

        public SimpleWebViewActivity_.IntentBuilder_ shareUrl(String shareUrl) {
            return super.extra(SHARE_URL_EXTRA, shareUrl);
        }

        public SimpleWebViewActivity_.IntentBuilder_ shareHash(String shareHash) {
            return super.extra(SHARE_HASH_EXTRA, shareHash);
        }

        public SimpleWebViewActivity_.IntentBuilder_ customHtml(String customHtml) {
            return super.extra(CUSTOM_HTML_EXTRA, customHtml);
        }

        /**
         * The int setters must receive ints, since injectExtras_ reads these keys with getInt.
         */
        public SimpleWebViewActivity_.IntentBuilder_ notificationIdFromPush(int notificationIdFromPush) {
            return super.extra(NOTIFICATION_ID_FROM_PUSH_EXTRA, notificationIdFromPush);
        }

        public SimpleWebViewActivity_.IntentBuilder_ notchHeight(int notchHeight) {
            return super.extra(NOTCH_HEIGHT_EXTRA, notchHeight);
        }

        public SimpleWebViewActivity_.IntentBuilder_ pushNotificationId(int pushNotificationId) {
            return super.extra(PUSH_NOTIFICATION_ID_EXTRA, pushNotificationId);
        }

        public SimpleWebViewActivity_.IntentBuilder_ chatPushId(int chatPushId) {
            return super.extra(CHAT_PUSH_ID_EXTRA, chatPushId);
        }

    }

}
