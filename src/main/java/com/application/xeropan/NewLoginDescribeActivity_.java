/*
 * Extends NewLoginDescribeActivity with AndroidAnnotations wiring: it fills injected singletons,
 * reads intent extras and restores camera state before the parent's onCreate runs. After that it
 * binds views once the layout is set, and routes selected parent methods onto the main thread or a
 * background executor. onCreate makes this activity's OnViewChangedNotifier current while init_
 * registers the activity as its listener. Each setContentView variant then fires onViewChanged,
 * which binds the root, both login buttons and the title bar fragment before calling setupBase and
 * init. IntentBuilder_ writes the same extra keys that injectExtras_ reads back.
 */
package com.application.xeropan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.application.xeropan.android.XeropanApplication_;
import com.application.xeropan.classroom.net.ClassRoomChatWebServerService_;
import com.application.xeropan.classroom.net.ClassRoomWebServerService_;
import com.application.xeropan.core.XAudioManager_;
import com.application.xeropan.fragments.TitleBar;
import com.application.xeropan.models.dto.NotificationDTO;
import com.application.xeropan.models.dto.OptionsDTO;
import com.application.xeropan.models.dto.ProfileDTO;
import com.application.xeropan.net.WebServerService_;
import com.application.xeropan.utils.ErrorDialogHelper_;
import com.application.xeropan.utils.NotificationHelper_;
import com.application.xeropan.utils.UserActionManager_;
import com.application.xeropan.views.BaseLoginButtonView;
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

public final class NewLoginDescribeActivity_
    extends NewLoginDescribeActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * These keys are shared by injectExtras_ and the IntentBuilder_ setters, so renaming one
     * changes what a launching intent must carry; the push and chat keys differ from their field
     * names.
     */
    public final static String XC_VALUE_EXTRA = "xcValue";
    public final static String CONTAINER_HEIGHT_EXTRA = "containerHeight";
    public final static String NOTCH_HEIGHT_EXTRA = "notchHeight";
    public final static String NOTIFICATION_ID_FROM_PUSH_EXTRA = "notificationIdFromPush";
    public final static String PUSH_NOTIFICATION_ID_EXTRA = "notification_id_key";
    public final static String CHAT_PUSH_ID_EXTRA = "chat_push_id_key";
    /**
     * Collects the listeners registered during init_ and is fired from every setContentView
     * override.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Making this notifier current means the registerOnViewChangedListener call in init_
        // attaches to it; the previous notifier is put back right after super.onCreate, so later
        // activities don't inherit it.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so services, extras and restored state are already set when
        // the parent's onCreate executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Views exist only from here on: this call triggers onViewChanged, which binds the fields
        // and runs setupBase and init.
        setContentView(R.layout.activity_new_login_describe);
    }

    private void init_(Bundle savedInstanceState) {
        // Registers with whichever notifier is current, which during onCreate is
        // onViewChangedNotifier_.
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

    /**
     * Only keys present in the bundle overwrite fields; e.g. an intent carrying only xcValue 5
     * sets xcValue to 5 and leaves the other five fields at their current values.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // A launch intent without extras leaves all six fields unchanged.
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
            if (extras_.containsKey(XC_VALUE_EXTRA)) {
                xcValue = extras_.getInt(XC_VALUE_EXTRA);
            }
            if (extras_.containsKey(CONTAINER_HEIGHT_EXTRA)) {
                containerHeight = extras_.getInt(CONTAINER_HEIGHT_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // Null on a fresh launch; otherwise an absent key yields false for cameraLaunched and null
        // for currentPhotoPath.
        if (savedInstanceState == null) {
            return ;
        }
        cameraLaunched = savedInstanceState.getBoolean("cameraLaunched");
        currentPhotoPath = savedInstanceState.getString("currentPhotoPath");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read in restoreSavedInstanceState_, or camera state is
        // lost across recreation.
        outState.putBoolean("cameraLaunched", cameraLaunched);
        outState.putString("currentPhotoPath", currentPhotoPath);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every variant notifies, so views are rebound whichever overload the parent uses.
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

    private Fragment findSupportFragmentById(int id) {
        // Returns null when no fragment is attached under that id.
        return this.getSupportFragmentManager().findFragmentById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Views are looked up by id in the content just set; setupBase and init run only after all
        // four fields are bound, so both may use them.
        root = hasViews.internalFindViewById(R.id.root);
        facebookLoginButton = hasViews.internalFindViewById(R.id.facebookLoginButton);
        googleLoginButton = hasViews.internalFindViewById(R.id.googleLoginButton);
        titleBar = ((TitleBar) findSupportFragmentById(R.id.titleBar));
        setupBase();
        init();
    }

    @Override
    public void checkNotifications() {
        // The parent implementation is handed to UiThreadExecutor with no delay, so it runs on the
        // main thread whichever thread calls this.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                NewLoginDescribeActivity_.super.checkNotifications();
            }
        }, 0L);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the type is whatever the caller assigns to, and a mismatch surfaces as a
        // ClassCastException at that assignment.
        return ((T) findViewById(id));
    }

    @Override
    public void hideFullScreenLoading(final PulseLoadingView.DoneCallback doneCallback, final boolean callbackOnEnd) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                NewLoginDescribeActivity_.super.hideFullScreenLoading(doneCallback, callbackOnEnd);
            }
        }, 0L);
    }

    @Override
    public void setOption(final String name, final String value, final Callback<OptionsDTO> callback) {
        // The parent's setOption runs on BackgroundExecutor and this method returns at once;
        // results arrive only through the callback.
        BackgroundExecutor.Task task_ = new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    NewLoginDescribeActivity_.super.setOption(name, value, callback);
                } catch (Throwable exception) {
                    // Failures are passed to the default uncaught exception handler rather than
                    // dropped silently.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        };
        BackgroundExecutor.execute(task_);
    }

    @Override
    public void hideXLoading(final PulseLoadingView.DoneCallback doneCallback, final boolean callbackOnEnd) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                NewLoginDescribeActivity_.super.hideXLoading(doneCallback, callbackOnEnd);
            }
        }, 0L);
    }

    @Override
    public void endTutorial(final Callback<ProfileDTO> callback) {
        // Same background pattern as setOption: the call returns immediately and the outcome is
        // reported through the callback.
        BackgroundExecutor.Task task_ = new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    NewLoginDescribeActivity_.super.endTutorial(callback);
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        };
        BackgroundExecutor.execute(task_);
    }

    @Override
    public void showPushes() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                NewLoginDescribeActivity_.super.showPushes();
            }
        }, 0L);
    }

    @Override
    public void setOption(final String optionName, final int optionValue, final Callback<OptionsDTO> callback) {
        // Same as the String overload, with the task passed inline instead of through a local.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    NewLoginDescribeActivity_.super.setOption(optionName, optionValue, callback);
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        });
    }

    @Override
    public void fetchPushMessages(final ArrayList<Integer> pushIds) {
        // The list is read later on a background thread, so callers should not change it after
        // this call.
        BackgroundExecutor.Task task_ = new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    NewLoginDescribeActivity_.super.fetchPushMessages(pushIds);
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        };
        BackgroundExecutor.execute(task_);
    }

    @Override
    public void showNotification(final NotificationDTO notification) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                NewLoginDescribeActivity_.super.showNotification(notification);
            }
        }, 0L);
    }

    @Override
    public void showFullScreenLoading(final int fadeInDuration, final float alpha) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                NewLoginDescribeActivity_.super.showFullScreenLoading(fadeInDuration, alpha);
            }
        }, 0L);
    }

    /**
     * Entry points for launching this activity; the Fragment overloads make startForResult deliver
     * the result to that fragment.
     */
    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    public static IntentBuilder_ intent(android.app.Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {

        private android.app.Fragment fragment_;
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, NewLoginDescribeActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity serves as the context, so the fragment must be attached when
            // the builder is created.
            super(fragment.getActivity(), NewLoginDescribeActivity_.class);
            fragmentSupport_ = fragment;
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), NewLoginDescribeActivity_.class);
            fragment_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Launch targets are tried in order: support fragment, platform fragment, an Activity
            // context, then any other context.
            if (fragmentSupport_!= null) {
                // This path passes the launch options, so lastOptions is applied here.
                fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A context that is not an Activity cannot receive a result, so
                        // requestCode is dropped and the activity is only started.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * Each setter stores its value under the key injectExtras_ reads; e.g.
         * intent(ctx).xcValue(5) gives the launched activity xcValue 5.
         */
        public IntentBuilder_ xcValue(int xcValue) {
            return super.extra(XC_VALUE_EXTRA, xcValue);
        }

        public IntentBuilder_ containerHeight(int containerHeight) {
            return super.extra(CONTAINER_HEIGHT_EXTRA, containerHeight);
        }

        public IntentBuilder_ notchHeight(int notchHeight) {
            return super.extra(NOTCH_HEIGHT_EXTRA, notchHeight);
        }

        public IntentBuilder_ notificationIdFromPush(int notificationIdFromPush) {
            return super.extra(NOTIFICATION_ID_FROM_PUSH_EXTRA, notificationIdFromPush);
        }

        public IntentBuilder_ pushNotificationId(int pushNotificationId) {
            return super.extra(PUSH_NOTIFICATION_ID_EXTRA, pushNotificationId);
        }

        public IntentBuilder_ chatPushId(int chatPushId) {
            return super.extra(CHAT_PUSH_ID_EXTRA, chatPushId);
        }

    }

}
