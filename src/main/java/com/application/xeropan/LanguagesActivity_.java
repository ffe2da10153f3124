/*
 * Subclass of LanguagesActivity that fills the parent's fields from singletons, intent extras,
 * saved state and the layout, and runs a set of overridden methods on the main thread or on
 * AndroidAnnotations' BackgroundExecutor. In onCreate, init_ injects services and extras and
 * registers this activity as a view listener, then the parent's onCreate runs. setContentView then
 * fires onViewChanged, which binds the RecyclerView and title bar and calls setupBase and init.
 * Each wrapper forwards to the parent's implementation on the chosen thread. IntentBuilder_ builds
 * intents carrying the four int extras and starts the activity from a Context or either kind of
 * fragment.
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
import androidx.recyclerview.widget.RecyclerView;

import com.application.xeropan.android.XeropanApplication_;
import com.application.xeropan.classroom.net.ClassRoomChatWebServerService_;
import com.application.xeropan.classroom.net.ClassRoomWebServerService_;
import com.application.xeropan.core.XAudioManager_;
import com.application.xeropan.fragments.TitleBar;
import com.application.xeropan.models.dto.NotificationDTO;
import com.application.xeropan.models.dto.OptionsDTO;
import com.application.xeropan.models.dto.ProfileDTO;
import com.application.xeropan.models.enums.LanguageSelection;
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

public final class LanguagesActivity_ extends LanguagesActivity
        implements HasViews, OnViewChangedListener
{

    /**
     * Holds the listeners registered while it is the current notifier; each setContentView variant
     * calls notifyViewChanged on it, which reaches onViewChanged here because init_ registers this
     * activity.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * These keys are shared by injectExtras_ and the IntentBuilder_ setters, so renaming one
     * breaks reading values sent through the builder.
     */
    public static final String NOTIFICATION_ID_FROM_PUSH_EXTRA = "notificationIdFromPush";

    public static final String NOTCH_HEIGHT_EXTRA = "notchHeight";

    public static final String CHAT_PUSH_ID_EXTRA = "chat_push_id_key";

    public static final String PUSH_NOTIFICATION_ID_EXTRA = "notification_id_key";

    /**
     * Returns null when no fragment with this id is attached, which leaves titleBar null in
     * onViewChanged.
     */
    private Fragment findSupportFragmentById(int id) {
        return getSupportFragmentManager().findFragmentById(id);
    }

    private void init_(Bundle savedInstanceState) {
        // Registers with whichever notifier is current at call time; onCreate has already swapped
        // in onViewChangedNotifier_, so this call must stay inside that window.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = XeropanApplication_.getInstance();
        notificationHelper = NotificationHelper_.getInstance_(this);
        userActionManager = UserActionManager_.getInstance_(this);
        audioManager = XAudioManager_.getInstance_(this);
        webServerService = WebServerService_.getInstance_(this);
        classRoomWebServerService = ClassRoomWebServerService_.getInstance_(this);
        classRoomChatService = ClassRoomChatWebServerService_.getInstance_(this);
        errorDialogHelper = ErrorDialogHelper_.getInstance_(this);
        // Extras and saved state touch different fields, so their order does not matter.
        injectExtras_();
        restoreSavedInstanceState_(savedInstanceState);
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // A missing key leaves the field at its previous value instead of zero, which matters when
        // setIntent re-runs this with a newer intent.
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
        }
    }

    /**
     * All three overloads return a builder that targets this subclass, so started instances get
     * the injection and threading below.
     */
    public static IntentBuilder_ intent(android.app.Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // Null on first creation; only cameraLaunched and currentPhotoPath survive recreation,
        // under the same keys onSaveInstanceState writes.
        if (savedInstanceState == null) {
            return;
        }
        cameraLaunched = savedInstanceState.getBoolean("cameraLaunched");
        currentPhotoPath = savedInstanceState.getString("currentPhotoPath");
    }

    @Override
    public void checkNotifications() {
        // Posts the parent's call to the main looper with zero delay, so it runs after the current
        // main-thread work rather than inside the caller's stack, and it may be called from any
        // thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LanguagesActivity_.super.checkNotifications();
            }

        }, 0);
    }

    @Override
    public void endTutorial(final Callback<ProfileDTO> callback) {
        // Runs the parent's endTutorial off the main thread and returns at once; whatever the
        // parent does with callback happens on that worker.
        BackgroundExecutor.Task task_= new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    LanguagesActivity_.super.endTutorial(callback);
                } catch (Throwable e) {
                    // Hands the failure to the default uncaught handler so it surfaces as if
                    // thrown normally instead of vanishing inside the executor's worker.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
                ;
        BackgroundExecutor.execute(task_);
    }

    @Override
    public void fetchPushMessages(final ArrayList<Integer> pushMessages) {
        // The list is captured by reference, so changes the caller makes after this returns can be
        // seen by the background task.
        BackgroundExecutor.Task task_ = new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    LanguagesActivity_.super.fetchPushMessages(pushMessages);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        };
        BackgroundExecutor.execute(task_);
    }

    @Override
    public void hideFullScreenLoading(final PulseLoadingView.DoneCallback doneCallback, final boolean callbackOnEnd) {
        // View changes are posted to the main thread, so the background tasks in this class can
        // request them without touching views off it.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LanguagesActivity_.super.hideFullScreenLoading(doneCallback, callbackOnEnd);
            }

        }, 0);
    }

    @Override
    public void hideXLoading(final PulseLoadingView.DoneCallback doneCallback, final boolean callbackOnEnd) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LanguagesActivity_.super.hideXLoading(doneCallback, callbackOnEnd);
            }

        }, 0);
    }

    @Override
    public<T extends View > T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped before init_ so its registration lands here, and restored after
        // super.onCreate so listeners registered by unrelated code are unaffected. setContentView
        // comes last, so setupBase and init run only after the parent's onCreate finishes.
        OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
        setContentView(R.layout.activity_languages);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writes the same two keys that restoreSavedInstanceState_ reads back.
        super.onSaveInstanceState(outState);
        outState.putBoolean("cameraLaunched", cameraLaunched);
        outState.putString("currentPhotoPath", currentPhotoPath);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A layout whose recyclerView id is not a RecyclerView throws ClassCastException here.
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recyclerView));
        titleBar = ((TitleBar) findSupportFragmentById(R.id.titleBar));
        // Runs once per setContentView call, so setting content again rebinds the views and
        // repeats setupBase and init.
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
        // Re-reads extras from the new intent; keys it lacks keep the values from the earlier
        // intent.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void setOption(final String option, final int value, final Callback<OptionsDTO> callback) {
        // Both setOption overloads run the parent call on a worker and route failures the same way
        // as endTutorial.
        BackgroundExecutor.Task task_ = new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    LanguagesActivity_.super.setOption(option, value, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        };
        BackgroundExecutor.execute(task_);
    }

    @Override
    public void setOption(final String option, final String value, final Callback<OptionsDTO> callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    LanguagesActivity_.super.setOption(option, value, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void showFullScreenLoading(final int fadeInDuration, final float alpha) {
        // Showing the loader is posted to the main thread for the same reason as hiding it.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LanguagesActivity_.super.showFullScreenLoading(fadeInDuration, alpha);
            }

        }, 0);
    }

    @Override
    public void showNotification(final NotificationDTO notification) {
        // The notification object is captured by reference and read when the posted task runs.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LanguagesActivity_.super.showNotification(notification);
            }

        }, 0);
    }

    @Override
    public void showPushes() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LanguagesActivity_.super.showPushes();
            }

        }, 0);
    }

    @Override
    void updateLanguage(final LanguageSelection languageSelection) {
        BackgroundExecutor.Task task_ = new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    LanguagesActivity_.super.updateLanguage(languageSelection);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        };
        BackgroundExecutor.execute(task_);
    }

    /**
     * The self-type parameter makes extra() return IntentBuilder_, so extras and start calls can
     * be chained.
     */
    public static class IntentBuilder_
            extends ActivityIntentBuilder<LanguagesActivity_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;
        private android.app.Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, LanguagesActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // The fragment must be attached, since its activity becomes the builder's context.
            super(fragment.getActivity(), LanguagesActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), LanguagesActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Prefers the support fragment, then the framework fragment, so the result reaches the
            // fragment's onActivityResult rather than the host activity's.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A context that is not an Activity cannot receive results, so requestCode
                        // is dropped and a plain start is made.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // Wraps the context so the caller can apply follow-up effects such as a transition
            // after starting.
            return new PostActivityStarter(context);
        }

        /**
         * Each setter writes the key that injectExtras_ reads; for example,
         * intent(ctx).notchHeight(24).start() leaves notchHeight at 24 when the activity is
         * created.
         */
        public IntentBuilder_ chatPushId(int chatPushId) {
            return super.extra(CHAT_PUSH_ID_EXTRA, chatPushId);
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

    }

}
