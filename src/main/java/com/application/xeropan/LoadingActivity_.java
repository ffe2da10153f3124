/*
 * Sets up a LoadingActivity subclass. On creation it injects helper singletons, reads launch
 * extras and restores saved camera state, all before the base onCreate runs. After setContentView
 * it binds the image, root and logo views and calls setupBase and init. Several base methods are
 * overridden so that each call is rerouted: endTutorial, fetchPushMessages and both setOption
 * variants run on BackgroundExecutor, while the loading-view, notification and push display
 * methods are queued on the UI thread. The nested IntentBuilder_ writes five int extras under the
 * same keys that injectExtras_ reads back.
 */
package com.application.xeropan;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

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

public final class LoadingActivity_ extends LoadingActivity implements HasViews, OnViewChangedListener {

    /**
     * Each key is used twice, by an IntentBuilder_ setter that writes the value and by
     * injectExtras_ that reads it. Changing a constant changes both sides together, but a caller
     * that builds the Intent by hand with a literal key would stop being read.
     */
    public final static String FADE_IN_ANIM_DURATION_EXTRA = "fadeInAnimDuration";
    public final static String NOTCH_HEIGHT_EXTRA = "notchHeight";
    public final static String NOTIFICATION_ID_FROM_PUSH_EXTRA = "notificationIdFromPush";
    public final static String PUSH_NOTIFICATION_ID_EXTRA = "notification_id_key";
    public final static String CHAT_PUSH_ID_EXTRA = "chat_push_id_key";
    /**
     * Holds the listeners registered during init_ and calls their onViewChanged each time a
     * content view is set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Runs while onViewChangedNotifier_ is the current notifier, so this activity registers as its
     * listener. Every field is filled before super.onCreate, so the base class already sees them.
     * initReciever is called last, after the extras and the restored state are in place.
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
        initReciever();
    }

    /**
     * Reads the extras again when a new intent replaces the current one. A key missing from the
     * new intent leaves that field at its old value, because injectExtras_ only assigns keys that
     * are present.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    /**
     * Each field is assigned only if its key is present. For example, an intent carrying only
     * notchHeight=48 sets notchHeight and leaves the other four fields as they were. A null extras
     * bundle changes nothing.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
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
            if (extras_.containsKey(FADE_IN_ANIM_DURATION_EXTRA)) {
                fadeInAnimDuration = extras_.getInt(FADE_IN_ANIM_DURATION_EXTRA);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this activity's notifier so that the registration in init_ lands on it. The
        // previous notifier is put back after super.onCreate, so any notifier that was active
        // before is left as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The overridden setContentView below fires onViewChanged, which binds the views and calls
        // init.
        setContentView(R.layout.activity_loading);
    }

    /**
     * The bundle is null on a first launch. On recreation this restores the camera flag and the
     * photo path that onSaveInstanceState wrote under the same keys.
     */
    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        cameraLaunched = savedInstanceState.getBoolean("cameraLaunched");
        currentPhotoPath = savedInstanceState.getString("currentPhotoPath");
    }

    /**
     * All three setContentView overloads notify the listeners, so onViewChanged, setupBase and
     * init run again on every later content change.
     */
    @Override
    public void setContentView(int layoutResID) {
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

    /**
     * Runs the base endTutorial on a background thread and returns at once. Anything it throws
     * goes to the default uncaught exception handler instead of being lost inside the executor.
     */
    @Override
    public void endTutorial(final Callback<ProfileDTO> callback) {
        // A zero delay queues the task to run as soon as the executor takes it.
        BackgroundExecutor.Task task_ = new BackgroundExecutor.Task("", 0L, "") {
            public void execute() {
                try {
                    LoadingActivity_.super.endTutorial(callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        };
        BackgroundExecutor.execute(task_);
    }

    /**
     * Same background dispatch as endTutorial. Only the list reference is captured, so changes the
     * caller makes to the list before the task runs are visible to it.
     */
    @Override
    public void fetchPushMessages(final ArrayList<Integer> pushMessages) {
        BackgroundExecutor.Task task_ = new BackgroundExecutor.Task("", 0L, "") {
            public void execute() {
                try {
                    LoadingActivity_.super.fetchPushMessages(pushMessages);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        };
        BackgroundExecutor.execute(task_);
    }

    /**
     * Queued on the UI thread, so callers on background threads, such as the tasks above, can
     * reach views through it.
     */
    @Override
    public void showPushes() {
        UiThreadExecutor.runTask("", new Runnable() {
            public void run() {
                LoadingActivity_.super.showPushes();
            }
        }, 0L);
    }

    /**
     * The two setOption overloads share the same background dispatch and error routing. They
     * differ only in which base overload receives the int or String value.
     */
    @Override
    public void setOption(final String optionName, final int isChecked, final Callback<OptionsDTO> callback) {
        BackgroundExecutor.Task task_ = new BackgroundExecutor.Task("", 0L, "") {
            public void execute() {
                try {
                    LoadingActivity_.super.setOption(optionName, isChecked, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        };
        BackgroundExecutor.execute(task_);
    }

    @Override
    public void setOption(final String optionName, final String quality, final Callback<OptionsDTO> callback) {
        BackgroundExecutor.Task task_ = new BackgroundExecutor.Task("", 0L, "") {
            public void execute() {
                try {
                    LoadingActivity_.super.setOption(optionName, quality, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        };
        BackgroundExecutor.execute(task_);
    }

    /**
     * Queued on the UI thread like showPushes.
     */
    @Override
    public void checkNotifications() {
        UiThreadExecutor.runTask("", new Runnable() {
            public void run() {
                LoadingActivity_.super.checkNotifications();
            }
        }, 0L);
    }

    @Override
    public void showNotification(final NotificationDTO notification) {
        UiThreadExecutor.runTask("", new Runnable() {
            public void run() {
                LoadingActivity_.super.showNotification(notification);
            }
        }, 0L);
    }

    /**
     * Both hide methods pass activeCallback and hideRelativeLayout through unchanged to the base
     * method on the UI thread.
     */
    @Override
    public void hideXLoading(final PulseLoadingView.DoneCallback activeCallback, final boolean hideRelativeLayout) {
        UiThreadExecutor.runTask("", new Runnable() {
            public void run() {
                LoadingActivity_.super.hideXLoading(activeCallback, hideRelativeLayout);
            }
        }, 0L);
    }

    @Override
    public void hideFullScreenLoading(final PulseLoadingView.DoneCallback activeCallback, final boolean hideRelativeLayout) {
        UiThreadExecutor.runTask("", new Runnable() {
            public void run() {
                LoadingActivity_.super.hideFullScreenLoading(activeCallback, hideRelativeLayout);
            }
        }, 0L);
    }

    /**
     * Passes duration and target through unchanged, queued on the UI thread.
     */
    @Override
    public void showFullScreenLoading(final int duration, final float target) {
        UiThreadExecutor.runTask("", new Runnable() {
            public void run() {
                LoadingActivity_.super.showFullScreenLoading(duration, target);
            }
        }, 0L);
    }

    /**
     * Package-private like the base method; the base hide is queued on the UI thread.
     */
    @Override
    void hide() {
        UiThreadExecutor.runTask("", new Runnable() {
            public void run() {
                LoadingActivity_.super.hide();
            }
        }, 0L);
    }

    /**
     * Writes the two camera fields under the keys that restoreSavedInstanceState_ reads. Renaming
     * a key on only one side would lose the value on recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("cameraLaunched", cameraLaunched);
        outState.putString("currentPhotoPath", currentPhotoPath);
    }

    /**
     * The cast is unchecked, so the caller's target type decides T. In onViewChanged the explicit
     * casts throw ClassCastException if a view id maps to a different widget type.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    /**
     * Binds the three views before setupBase and init are called. If the layout lacks one of these
     * ids, findViewById returns null and that field is set to null.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        image = ((ImageView) hasViews.internalFindViewById(R.id.image));
        root = ((RelativeLayout) hasViews.internalFindViewById(R.id.root));
        logo = ((LinearLayout) hasViews.internalFindViewById(R.id.logo));
        setupBase();
        init();
    }

    /**
     * Each factory picks the matching builder constructor. The fragment variants keep the fragment
     * so that startForResult can deliver the result to it.
     */
    public static LoadingActivity_.IntentBuilder_ intent(Context context) {
        return new LoadingActivity_.IntentBuilder_(context);
    }

    public static LoadingActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new LoadingActivity_.IntentBuilder_(supportFragment);
    }

    public static LoadingActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new LoadingActivity_.IntentBuilder_(fragment);
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<LoadingActivity_.IntentBuilder_> {

        private androidx.fragment.app.Fragment fragmentSupport_;
        private Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, LoadingActivity_.class);
        }

        /**
         * Uses the fragment's activity as the context. If the fragment is not attached,
         * getActivity returns null.
         */
        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), LoadingActivity_.class);
            fragmentSupport_ = fragment;
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), LoadingActivity_.class);
            fragment_ = fragment;
        }

        /**
         * Each setter returns the builder so calls can be chained. For example,
         * intent(ctx).notchHeight(48).chatPushId(7) adds two ints, and injectExtras_ then sets
         * only those two fields.
         */
        public LoadingActivity_.IntentBuilder_ fadeInAnimDuration(int fadeInAnimDuration) {
            return super.extra(FADE_IN_ANIM_DURATION_EXTRA, fadeInAnimDuration);
        }

        public LoadingActivity_.IntentBuilder_ notchHeight(int notchHeight) {
            return super.extra(NOTCH_HEIGHT_EXTRA, notchHeight);
        }

        public LoadingActivity_.IntentBuilder_ notificationIdFromPush(int notificationIdFromPush) {
            return super.extra(NOTIFICATION_ID_FROM_PUSH_EXTRA, notificationIdFromPush);
        }

        public LoadingActivity_.IntentBuilder_ pushNotificationId(int pushNotificationId) {
            return super.extra(PUSH_NOTIFICATION_ID_EXTRA, pushNotificationId);
        }

        public LoadingActivity_.IntentBuilder_ chatPushId(int chatPushId) {
            return super.extra(CHAT_PUSH_ID_EXTRA, chatPushId);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Start route follows what the builder was created from: support fragment, then
            // framework fragment, then an Activity context. Only the fragment routes deliver the
            // result to the fragment.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (fragment_ != null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // When the context is not an Activity, the request code is dropped and a
                        // plain start is made, so no result comes back.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // The starter wraps the context, even when the launch went through a fragment.
            return new PostActivityStarter(context);
        }
    }
}
