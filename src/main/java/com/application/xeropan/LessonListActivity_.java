/*
 * Extends LessonListActivity so that, on creation, the parent's service and manager fields are
 * filled from their getInstance_ factories, intent extras and saved camera state are copied into
 * fields, and views are bound once the layout is set. onCreate fixes the order: first the
 * collaborators and extras, then the parent's onCreate, then setContentView, whose notification
 * runs onViewChanged. onViewChanged binds the view fields and only then calls setupBase and init.
 * Overridden worker methods either queue the parent's version on the main thread or hand it to a
 * background pool, so the caller returns at once in both cases. IntentBuilder_ writes extras under
 * the same key constants that injectExtras_ reads back.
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
import com.application.xeropan.fragments.TitleBar;
import com.application.xeropan.models.dto.NotificationDTO;
import com.application.xeropan.models.dto.OptionsDTO;
import com.application.xeropan.models.dto.ProfileDTO;
import com.application.xeropan.models.dto.ThematicDTO;
import com.application.xeropan.modules.LessonManager_;
import com.application.xeropan.modules.tooltip.TooltipManager_;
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

/**
 * Injects the services, beans and extras (id = the thematic id, illustrationName) into
 * LessonListActivity, binds its views, and moves the fetch onto a background thread and the UI
 * updates onto the main thread. Started with LessonListActivity_.intent(ctx).id(..).illustrationName(..).start().
 */
public final class LessonListActivity_ extends LessonListActivity implements HasViews, OnViewChangedListener {

    /**
     * Each *_EXTRA constant is the key shared by an IntentBuilder_ setter and injectExtras_.
     * Changing a value on one side only would stop that extra from arriving.
     */
    public static final String CHAT_PUSH_ID_EXTRA = "chat_push_id_key";

    public static final String ID_EXTRA = "id";

    public static final String ILLUSTRATION_NAME_EXTRA = "illustrationName";

    public static final String NOTCH_HEIGHT_EXTRA = "notchHeight";

    public static final String NOTIFICATION_ID_FROM_PUSH_EXTRA = "notificationIdFromPush";

    public static final String PUSH_NOTIFICATION_ID_EXTRA = "notification_id_key";

    /**
     * Per-activity notifier that holds this activity as its listener. The setContentView overrides
     * fire it, and firing it runs onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This activity's notifier is current while init_ and super.onCreate run, so the listener
        // registered in init_ lands here; the previous one is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so services and extras are in the fields when the parent's
        // onCreate reads them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // The static notifier can be restored before setContentView because the overrides call
        // notifyViewChanged on this instance's own field, not on whichever notifier is current.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating the layout runs onViewChanged: views, setupBase and init are ready after this.
        setContentView(R.layout.activity_lesson_list);
    }

    /**
     * The fields are filled here rather than in a constructor, so they stay null until onCreate
     * has reached this call. Any parent code that runs earlier sees null.
     */
    private void init_(Bundle savedInstanceState) {
        // Registers with whichever notifier is current, which onCreate has just set to
        // onViewChangedNotifier_. Calling init_ from anywhere else would register this listener
        // with a different notifier.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Each collaborator comes from its generated class's getInstance_, and this activity is
        // passed as the context.
        app = XeropanApplication_.getInstance();
        notificationHelper = NotificationHelper_.getInstance_(this);
        userActionManager = UserActionManager_.getInstance_(this);
        audioManager = XAudioManager_.getInstance_(this);
        webServerService = WebServerService_.getInstance_(this);
        classRoomWebServerService = ClassRoomWebServerService_.getInstance_(this);
        classRoomChatService = ClassRoomChatWebServerService_.getInstance_(this);
        errorDialogHelper = ErrorDialogHelper_.getInstance_(this);
        lessonManager = LessonManager_.getInstance_(this);
        tooltipManager = TooltipManager_.getInstance_(this);
        // Extras and saved state set different fields, so neither step overwrites a value written
        // by the other.
        injectExtras_();
        restoreSavedInstanceState_(savedInstanceState);
    }

    /**
     * Only keys present in the bundle overwrite a field; an absent key leaves the field as it is.
     */
    private void injectExtras_() {
        // getExtras returns null when the intent carries no extras, and then every field keeps its
        // default.
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(NOTIFICATION_ID_FROM_PUSH_EXTRA)) {
                // containsKey checks only that the key is present. If the key holds a non-int
                // value, getInt returns 0 instead.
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
            if (extras_.containsKey(ID_EXTRA)) {
                // Example: intent(ctx).id(42) stores 42 under "id", and this line then sets id to
                // 42. Without that call, id keeps its prior value.
                id = extras_.getInt(ID_EXTRA);
            }
            if (extras_.containsKey(ILLUSTRATION_NAME_EXTRA)) {
                // illustrationName can still end up null, for example when the builder was called
                // with null.
                illustrationName = extras_.getString(ILLUSTRATION_NAME_EXTRA);
            }
        }
    }

    /**
     * A null bundle means a fresh start; otherwise the saved values replace the injected ones.
     */
    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        // A bundle that lacks these keys gives false and null, the same as a first start.
        cameraLaunched = savedInstanceState.getBoolean("cameraLaunched");
        currentPhotoPath = savedInstanceState.getString("currentPhotoPath");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the literal strings read in restoreSavedInstanceState_; a mismatch
        // silently loses the camera state on recreation.
        outState.putBoolean("cameraLaunched", cameraLaunched);
        outState.putString("currentPhotoPath", currentPhotoPath);
    }

    /**
     * Each setContentView overload notifies the listeners, so every call binds the views again.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The notification comes after the view hierarchy is replaced, so the findViewById calls
        // in onViewChanged see the new views.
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
     * A new intent re-injects its extras; keys it lacks keep their earlier values.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // getIntent now returns newIntent, so this reads the new extras. The views are not
        // rebound, and setupBase and init are not rerun.
        injectExtras_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup is null if the current layout has no view with that id.
        root = ((android.widget.RelativeLayout) hasViews.internalFindViewById(R.id.root));
        thematicIllustration = ((android.widget.ImageView) hasViews.internalFindViewById(R.id.thematicIllustration));
        thematicName = ((android.widget.TextView) hasViews.internalFindViewById(R.id.thematicName));
        lessonListRecyclerView = ((androidx.recyclerview.widget.RecyclerView) hasViews.internalFindViewById(R.id.lessonListRecyclerView));
        lessonListLoading = ((android.widget.ProgressBar) hasViews.internalFindViewById(R.id.lessonListLoading));
        lessonListRetryButton = ((android.widget.TextView) hasViews.internalFindViewById(R.id.lessonListRetryButton));
        lessonRecommendationsView = ((com.application.xeropan.views.LessonRecommendationsView) hasViews.internalFindViewById(R.id.lessonRecommendationsView));
        tooltipContainer = ((android.widget.FrameLayout) hasViews.internalFindViewById(R.id.tooltipContainer));
        shopContainer = ((android.widget.RelativeLayout) hasViews.internalFindViewById(R.id.shopContainer));
        // titleBar is a fragment, so it is found through the support fragment manager rather than
        // the view tree. It is null if no fragment with that id is attached.
        titleBar = ((TitleBar) getSupportFragmentManager().findFragmentById(R.id.titleBar));
        // setupBase and then init run only after every field above is assigned, and they run again
        // on each later setContentView.
        setupBase();
        init();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked: the caller's expected type fixes T, so a wrong type fails with
        // ClassCastException at the caller's assignment, not here.
        return ((T) findViewById(id));
    }

    @Override
    void bind(final ThematicDTO thematic) {
        // The task is posted even when the caller is already on the main thread, so the parent's
        // bind runs after this method returns, never inside it.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                LessonListActivity_.super.bind(thematic);
            }
        }, 0L);
    }

    @Override
    void handleFetchError(final String message) {
        // The message is captured now and given to the parent's handleFetchError when the main
        // thread runs the task.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                LessonListActivity_.super.handleFetchError(message);
            }
        }, 0L);
    }

    @Override
    void fetchThematic() {
        // With zero delay, the task starts as soon as a pool thread takes it, and this call
        // returns before the parent's fetchThematic begins.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    LessonListActivity_.super.fetchThematic();
                } catch (Throwable e) {
                    // Any throwable, errors included, is handed to the process-wide default
                    // handler instead of ending silently inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void checkNotifications() {
        // Tasks posted one after another from the same thread run in that order on the main
        // thread. This keeps the order of the UI methods below, as called from one thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                LessonListActivity_.super.checkNotifications();
            }
        }, 0L);
    }

    @Override
    public void endTutorial(final Callback<ProfileDTO> callback) {
        // The callback object is only passed through. This wrapper never calls it itself, so when
        // and on which thread it fires is up to the parent's endTutorial.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    LessonListActivity_.super.endTutorial(callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void fetchPushMessages(final ArrayList<Integer> excludeIds) {
        // excludeIds is passed by reference, so changes the caller makes to the list after this
        // call can be seen by the background run.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    LessonListActivity_.super.fetchPushMessages(excludeIds);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void hideFullScreenLoading(final PulseLoadingView.DoneCallback callback, final boolean callbackOnEnd) {
        // Both arguments are captured when the call is made, and the parent receives them later,
        // when the main thread runs the task.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                LessonListActivity_.super.hideFullScreenLoading(callback, callbackOnEnd);
            }
        }, 0L);
    }

    @Override
    public void hideXLoading(final PulseLoadingView.DoneCallback callback, final boolean callbackOnEnd) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                LessonListActivity_.super.hideXLoading(callback, callbackOnEnd);
            }
        }, 0L);
    }

    @Override
    public void setOption(final String key, final int value, final Callback<OptionsDTO> callback) {
        // The int and String overloads differ only in the value type. Each runs the parent's
        // matching overload on a pool thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    LessonListActivity_.super.setOption(key, value, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void setOption(final String key, final String value, final Callback<OptionsDTO> callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    LessonListActivity_.super.setOption(key, value, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void showFullScreenLoading(final int fadeInDuration, final float alpha) {
        // Because this is posted, a hideFullScreenLoading posted afterwards from the same thread
        // runs after it on the main thread, never before.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                LessonListActivity_.super.showFullScreenLoading(fadeInDuration, alpha);
            }
        }, 0L);
    }

    @Override
    public void showNotification(final NotificationDTO notification) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                LessonListActivity_.super.showNotification(notification);
            }
        }, 0L);
    }

    @Override
    public void showPushes() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                LessonListActivity_.super.showPushes();
            }
        }, 0L);
    }

    /**
     * There are three entry points, one for a Context and one for each fragment type. The fragment
     * forms also make startForResult deliver the result to that fragment.
     */
    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(android.app.Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    public static IntentBuilder_ intent(Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {

        /**
         * The constructor used decides which of these is set: at most one. Both stay null for the
         * Context form, which sends startForResult to the activity branch.
         */
        private Fragment fragmentSupport_;
        private android.app.Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, LessonListActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // The host activity becomes the builder's context, so the fragment must already be
            // attached when the builder is made.
            super(fragment.getActivity(), LessonListActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), LessonListActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * The result goes back to whoever built the intent: support fragment, platform fragment,
         * then activity.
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
                        // ActivityCompat passes lastOptions, the options bundle held by the
                        // builder, along with the request code.
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A non-Activity context cannot receive a result, so the request code is
                        // dropped and the activity is only started.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        public IntentBuilder_ chatPushId(int chatPushId) {
            // Each setter stores its value under the key that injectExtras_ reads and returns the
            // builder, for example intent(ctx).id(7).illustrationName(name).start().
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

        public IntentBuilder_ id(int id) {
            return super.extra(ID_EXTRA, id);
        }

        public IntentBuilder_ illustrationName(String illustrationName) {
            return super.extra(ILLUSTRATION_NAME_EXTRA, illustrationName);
        }

    }

}
