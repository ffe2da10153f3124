/*
 * Sets up the FragmentActivityDEV screen before its own onCreate runs by filling in its services,
 * intent extras and saved camera state. It then sends some inherited methods to the main thread
 * and others to a background executor. onCreate installs this instance's view-change notifier
 * while init_ registers the activity with it, so the later setContentView call fires
 * onViewChanged, which binds fragmentContainer and then calls setupBase and init. Extras are read
 * again whenever setIntent swaps the intent. The nested IntentBuilder_ writes the same extra keys
 * into an Intent and starts the activity from a support fragment, a platform fragment, an activity
 * or a plain context.
 */
package com.application.xeropan;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.app.ActivityCompat;

import com.application.xeropan.android.XeropanApplication_;
import com.application.xeropan.classroom.net.ClassRoomChatWebServerService_;
import com.application.xeropan.classroom.net.ClassRoomWebServerService_;
import com.application.xeropan.core.XAudioManager_;
import com.application.xeropan.game.models.HudVM;
import com.application.xeropan.models.dto.NotificationDTO;
import com.application.xeropan.models.dto.OptionsDTO;
import com.application.xeropan.models.dto.ProfileDTO;
import com.application.xeropan.models.dto.UserDTO;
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

public final class FragmentActivityDEV_ extends FragmentActivityDEV implements HasViews, OnViewChangedListener {

    /**
     * These keys are shared by injectExtras_ and IntentBuilder_, but the builder repeats the
     * literal strings, so renaming a constant here means changing the matching builder method as
     * well.
     */
    public static final String CHAT_PUSH_ID_EXTRA = "chat_push_id_key";
    public static final String FRAGMENT_TYPE_EXTRA = "fragmentType";
    public static final String HUD_VM_EXTRA = "hudVM";
    public static final String NOTCH_HEIGHT_EXTRA = "notchHeight";
    public static final String NOTIFICATION_ID_FROM_PUSH_EXTRA = "notificationIdFromPush";
    public static final String PUSH_NOTIFICATION_ID_EXTRA = "notification_id_key";
    public static final String USER_DTO_EXTRA = "userDTO";
    /**
     * Collects the listeners registered during init_ and is fired by every setContentView
     * overload.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Must run before super.onCreate so the superclass already sees its services and extras. The
     * listener goes to whichever notifier is installed, which onCreate has just swapped to
     * onViewChangedNotifier_.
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

    /**
     * Each field is set only when its key is present, so a missing key keeps the field's current
     * value, either its default or one from an earlier intent. Storing a different type under a
     * Serializable key makes the cast throw ClassCastException.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ == null) {
            return;
        }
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
        if (extras_.containsKey(HUD_VM_EXTRA)) {
            hudVM = ((HudVM) extras_.getSerializable(HUD_VM_EXTRA));
        }
        if (extras_.containsKey(FRAGMENT_TYPE_EXTRA)) {
            fragmentType = ((FragmentType) extras_.getSerializable(FRAGMENT_TYPE_EXTRA));
        }
        if (extras_.containsKey(USER_DTO_EXTRA)) {
            userDTO = ((UserDTO) extras_.getSerializable(USER_DTO_EXTRA));
        }
    }

    public static IntentBuilder_ intent(Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    /**
     * Like the Context and platform-fragment overloads, this returns a fresh builder, and nothing
     * is started until a start method is called on it.
     */
    public static IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    /**
     * The bundle is null on a first launch, so both fields keep their defaults. getBoolean gives
     * false and getString gives null for a key that was never saved.
     */
    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        cameraLaunched = savedInstanceState.getBoolean("cameraLaunched");
        currentPhotoPath = savedInstanceState.getString("currentPhotoPath");
    }

    @Override
    public void checkNotifications() {
        // Queues the inherited body on the main thread with no delay, so callers on worker threads
        // may use it; this method returns without waiting for the body to run.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                FragmentActivityDEV_.super.checkNotifications();
            }
        }, 0);
    }

    @Override
    public void endTutorial(final Callback<ProfileDTO> callback) {
        // Runs the inherited endTutorial on a BackgroundExecutor thread, so the caller is not
        // blocked. Any Throwable is passed to the default uncaught-exception handler instead of
        // being silently dropped by the pool.
        BackgroundExecutor.Task task_ = new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    FragmentActivityDEV_.super.endTutorial(callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        };
        BackgroundExecutor.execute(task_);
    }

    @Override
    public void fetchPushMessages(final ArrayList<Integer> pushNotifications) {
        // Same background hand-off as endTutorial, carrying the list of push ids into the task.
        BackgroundExecutor.Task task_ = new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    FragmentActivityDEV_.super.fetchPushMessages(pushNotifications);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        };
        BackgroundExecutor.execute(task_);
    }

    @Override
    public void hideFullScreenLoading(final PulseLoadingView.DoneCallback callback, final boolean animateToBlurView) {
        // Sent to the main thread because the superclass body works on loading views.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                FragmentActivityDEV_.super.hideFullScreenLoading(callback, animateToBlurView);
            }
        }, 0);
    }

    @Override
    public void hideXLoading(final PulseLoadingView.DoneCallback callback, final boolean animateToBlurView) {
        // Same main-thread hand-off as hideFullScreenLoading, passing both arguments unchanged.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                FragmentActivityDEV_.super.hideXLoading(callback, animateToBlurView);
            }
        }, 0);
    }

    /**
     * The cast is unchecked, so asking for the wrong view type only fails as a ClassCastException
     * where the caller assigns the result.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends View>
    T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters here. This notifier is installed first so init_ registers with it, and
        // super.onCreate then runs with injected fields. The previous notifier is put back so
        // later registrations go elsewhere. setContentView comes last and fires onViewChanged, and
        // through it init.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_fragment_container);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Adds the camera fields after the superclass has written its own state, under the same
        // keys restoreSavedInstanceState_ reads.
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putBoolean("cameraLaunched", cameraLaunched);
        savedInstanceState.putString("currentPhotoPath", currentPhotoPath);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The cast fails if the layout's view is not a FrameLayout, and the field is null if the
        // id is missing. Every later setContentView call runs setupBase and init again.
        fragmentContainer = ((FrameLayout) hasViews.internalFindViewById(R.id.fragmentContainer));
        setupBase();
        init();
    }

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

    @Override
    public void setIntent(Intent newIntent) {
        // Extras are injected again from the new intent, and keys it lacks leave the earlier
        // values in place.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void setOption(final String name, final int value, final Callback<OptionsDTO> callback) {
        // Background hand-off for the int overload; any Throwable goes to the default
        // uncaught-exception handler.
        BackgroundExecutor.Task task_ = new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    FragmentActivityDEV_.super.setOption(name, value, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        };
        BackgroundExecutor.execute(task_);
    }

    @Override
    public void setOption(final String name, final String value, final Callback<OptionsDTO> callback) {
        // Same as the int overload, except the value is a String.
        BackgroundExecutor.Task task_ = new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    FragmentActivityDEV_.super.setOption(name, value, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        };
        BackgroundExecutor.execute(task_);
    }

    @Override
    public void showFullScreenLoading(final int animationSpeed, final float blurAmount) {
        // Main-thread hand-off with the animation speed and blur amount captured for the queued
        // task.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                FragmentActivityDEV_.super.showFullScreenLoading(animationSpeed, blurAmount);
            }
        }, 0);
    }

    @Override
    public void showNotification(final NotificationDTO notification) {
        // The notification is captured and shown later on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                FragmentActivityDEV_.super.showNotification(notification);
            }
        }, 0);
    }

    @Override
    public void showPushes() {
        // Queued on the main thread like the other UI methods.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                FragmentActivityDEV_.super.showPushes();
            }
        }, 0);
    }

    /**
     * Each setter stores its extra under the key that injectExtras_ reads.
     */
    public static class IntentBuilder_
            extends ActivityIntentBuilder<IntentBuilder_> {

        private androidx.fragment.app.Fragment fragmentSupport_;
        private Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, FragmentActivityDEV_.class);
        }

        /**
         * The fragment constructors take their context from getActivity(), which is null for a
         * fragment that is not attached.
         */
        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), FragmentActivityDEV_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), FragmentActivityDEV_.class);
            fragmentSupport_ = fragment;
        }

        public IntentBuilder_ chatPushId(int chatPushId) {
            return super.extra("chat_push_id_key", chatPushId);
        }

        public IntentBuilder_ fragmentType(FragmentType fragmentType) {
            return super.extra("fragmentType", fragmentType);
        }

        public IntentBuilder_ hudVM(HudVM hudVM) {
            return super.extra("hudVM", hudVM);
        }

        public IntentBuilder_ notchHeight(int notchHeight) {
            return super.extra("notchHeight", notchHeight);
        }

        public IntentBuilder_ notificationIdFromPush(int notificationIdFromPush) {
            return super.extra("notificationIdFromPush", notificationIdFromPush);
        }

        public IntentBuilder_ pushNotificationId(int pushNotificationId) {
            return super.extra("notification_id_key", pushNotificationId);
        }

        /**
         * A support fragment takes precedence, then a platform fragment, then an Activity context.
         * A plain context falls back to startActivity, which drops the request code, so no result
         * comes back.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null){
                fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
            }else if (fragment_!= null){
                fragment_.startActivityForResult(intent, requestCode, lastOptions);
            }else if ((context instanceof Activity)){
                ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
            }else {
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }

        /**
         * UserDTO goes in as an extra and is read back by the Serializable cast in injectExtras_.
         */
        public IntentBuilder_ userDTO(UserDTO userDTO) {
            return super.extra("userDTO", userDTO);
        }

    }

}
