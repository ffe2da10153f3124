/*
 * Adds to ShowScreenShotActivity the wiring it needs: it fills in service singletons, intent
 * extras and saved state before the parent's onCreate, and it calls setupBase and then init once a
 * layout is set. onCreate installs this instance's OnViewChangedNotifier while init_ registers the
 * activity, and every setContentView overload fires that notifier. Several inherited methods are
 * overridden only to change thread: network-style calls run through BackgroundExecutor and UI
 * calls are posted through UiThreadExecutor. Two fields survive recreation through the saved-state
 * bundle, and the nested IntentBuilder_ writes the same extra keys that injectExtras_ reads.
 */
package com.application.xeropan;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;

import com.application.xeropan.android.XeropanApplication_;
import com.application.xeropan.classroom.net.ClassRoomChatWebServerService_;
import com.application.xeropan.classroom.net.ClassRoomWebServerService_;
import com.application.xeropan.core.XAudioManager_;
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

public final class ShowScreenShotActivity_
    extends ShowScreenShotActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Extra keys; injectExtras_ and IntentBuilder_ use the same strings as literals, so changing a
     * value here means changing it in both places too.
     */
    public final static String CHAT_PUSH_ID_EXTRA = "chat_push_id_key";
    public final static String NOTCH_HEIGHT_EXTRA = "notchHeight";
    public final static String NOTIFICATION_ID_FROM_PUSH_EXTRA = "notificationIdFromPush";
    public final static String PUSH_NOTIFICATION_ID_EXTRA = "notification_id_key";
    public final static String SCREENSHOT_EXTRA = "screenshot";
    /**
     * Owned by this instance; it receives the registration made in init_ and is fired by each
     * setContentView overload.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier makes ours the current notifier and returns the one before it, so
        // registerOnViewChangedListener in init_ attaches to this instance; the old one is put
        // back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so services, extras and restored state are already set when
        // the parent's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Goes through this class's override, which fires the notifier and so calls onViewChanged,
        // then setupBase and init.
        setContentView(R.layout.activity_show_screenshot);
    }

    /**
     * Order matters: singletons first, then extras and saved state, and the listener is registered
     * last.
     */
    private void init_(Bundle savedInstanceState) {
        notificationHelper = NotificationHelper_.getInstance_(this);
        app = XeropanApplication_.getInstance();
        userActionManager = UserActionManager_.getInstance_(this);
        audioManager = XAudioManager_.getInstance_(this);
        webServerService = WebServerService_.getInstance_(this);
        classRoomWebServerService = ClassRoomWebServerService_.getInstance_(this);
        classRoomChatService = ClassRoomChatWebServerService_.getInstance_(this);
        errorDialogHelper = ErrorDialogHelper_.getInstance_(this);
        injectExtras_();
        restoreSavedInstanceState_(savedInstanceState);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    /**
     * Only keys that are present are copied, so a missing key leaves the field unchanged and a
     * null extras bundle changes nothing; setIntent calls this again.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("notificationIdFromPush")) {
                notificationIdFromPush = ((int) extras_.getInt("notificationIdFromPush"));
            }
            if (extras_.containsKey("notchHeight")) {
                notchHeight = ((int) extras_.getInt("notchHeight"));
            }
            if (extras_.containsKey("notification_id_key")) {
                pushNotificationId = ((int) extras_.getInt("notification_id_key"));
            }
            if (extras_.containsKey("chat_push_id_key")) {
                chatPushId = ((int) extras_.getInt("chat_push_id_key"));
            }
            if (extras_.containsKey("screenshot")) {
                screenshot = extras_.getByteArray("screenshot");
            }
        }
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // setupBase runs before init, so init can rely on what the base setup prepared.
        setupBase();
        init();
    }

    @Override
    public void endTutorial(final Callback<ProfileDTO> callback) {
        // The parent's endTutorial runs on a background thread with zero delay, so the caller
        // returns before the work ends.
        BackgroundExecutor.Task task_ = new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ShowScreenShotActivity_.super.endTutorial(callback);
                } catch (Throwable e) {
                    // A throwable from the background work goes to the default uncaught exception
                    // handler rather than vanishing inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        ;
        BackgroundExecutor.execute(task_);
    }

    @Override
    public void showFullScreenLoading(final int duration, final float visibility) {
        // Posts the parent's call to the main thread with zero delay, so this can be called from a
        // worker thread.
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                ShowScreenShotActivity_.super.showFullScreenLoading(duration, visibility);
            }

        }
        , 0L);
    }

    @Override
    public void hideFullScreenLoading(final PulseLoadingView.DoneCallback doneCallback, final boolean hijacked) {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                ShowScreenShotActivity_.super.hideFullScreenLoading(doneCallback, hijacked);
            }

        }
        , 0L);
    }

    @Override
    public void hideXLoading(final PulseLoadingView.DoneCallback doneCallback, final boolean hijacked) {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                ShowScreenShotActivity_.super.hideXLoading(doneCallback, hijacked);
            }

        }
        , 0L);
    }

    @Override
    public void fetchPushMessages(final ArrayList<Integer> pushMessages) {
        // The parent's fetchPushMessages runs off the main thread; the list is captured as passed,
        // not copied here.
        BackgroundExecutor.Task task_ = new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ShowScreenShotActivity_.super.fetchPushMessages(pushMessages);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        ;
        BackgroundExecutor.execute(task_);
    }

    @Override
    public void setOption(final String optionName, final String optionValue, final Callback<OptionsDTO> callback) {
        // String-valued option update on a background thread; the callback is passed through
        // unchanged to the parent method.
        BackgroundExecutor.Task task_ = new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ShowScreenShotActivity_.super.setOption(optionName, optionValue, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        ;
        BackgroundExecutor.execute(task_);
    }

    @Override
    public void checkNotifications() {
        // Notification checks touch UI, so they are posted to the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                ShowScreenShotActivity_.super.checkNotifications();
            }

        }
        , 0L);
    }

    @Override
    public void showNotification(final NotificationDTO notification) {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                ShowScreenShotActivity_.super.showNotification(notification);
            }

        }
        , 0L);
    }

    @Override
    public void setOption(final String optionName, final int optionValue, final Callback<OptionsDTO> callback) {
        // Same background routing as the String overload, for int option values.
        BackgroundExecutor.Task task_ = new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ShowScreenShotActivity_.super.setOption(optionName, optionValue, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        ;
        BackgroundExecutor.execute(task_);
    }

    @Override
    public void showPushes() {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                ShowScreenShotActivity_.super.showPushes();
            }

        }
        , 0L);
    }

    @Override
    public void shareScreenshotOnFacebook() {
        // Sharing starts UI work, so it is posted to the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                ShowScreenShotActivity_.super.shareScreenshotOnFacebook();
            }

        }
        , 0L);
    }

    @Override
    public void setContentView(int layoutResID) {
        // The layout is set first so views exist before the listeners look them up.
        super.setContentView(layoutResID);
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

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read in restoreSavedInstanceState_.
        outState.putBoolean("cameraLaunched", cameraLaunched);
        outState.putString("currentPhotoPath", currentPhotoPath);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // On a first launch there is no bundle, so the fields keep their defaults.
        if (savedInstanceState == null) {
            return ;
        }
        // A missing key gives false, and a missing path gives null.
        cameraLaunched = ((boolean) savedInstanceState.getBoolean("cameraLaunched", false));
        currentPhotoPath = ((String) savedInstanceState.getString("currentPhotoPath"));
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads extras, so the fields reflect the new intent's values; keys absent from it keep
        // their old values.
        injectExtras_();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lookup used by the HasViews side of the view-change mechanism.
        return findViewById(id);
    }

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(android.app.Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    public static IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {

        private android.app.Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ShowScreenShotActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), ShowScreenShotActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ShowScreenShotActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Chooses the launcher in order: support fragment, platform fragment, then an Activity
         * context; a plain Context cannot receive results, so it falls back to startActivity and
         * requestCode is dropped.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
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
            return new PostActivityStarter(context);
        }

        /**
         * Typed setters that each write one extra under the key injectExtras_ reads back.
         */
        public IntentBuilder_ chatPushId(int value) {
            return super.extra("chat_push_id_key", value);
        }

        public IntentBuilder_ notchHeight(int value) {
            return super.extra("notchHeight", value);
        }

        public IntentBuilder_ notificationIdFromPush(int value) {
            return super.extra("notificationIdFromPush", value);
        }

        public IntentBuilder_ pushNotificationId(int value) {
            return super.extra("notification_id_key", value);
        }

        /**
         * The screenshot travels as a byte array inside the intent extras.
         */
        public IntentBuilder_ screenshot(byte[] value) {
            return super.extra("screenshot", value);
        }

    }

}
