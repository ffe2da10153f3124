/*
 * Extends LessonDetailsActivity by filling in its services, intent extras, saved state and views,
 * and by moving several inherited methods onto a background thread or the UI thread. onCreate
 * installs this activity's own OnViewChangedNotifier while init_ fetches the service singletons,
 * copies intent extras and restores saved state. It then puts back the previous notifier, calls
 * super.onCreate and inflates the layout. That setContentView fires onViewChanged, which binds the
 * view fields and calls setupBase and init. onSaveInstanceState writes the same keys that
 * restoreSavedInstanceState_ reads, and the nested IntentBuilder_ writes extras under the same key
 * constants that injectExtras_ reads.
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
import com.application.xeropan.models.LessonInfoDTO;
import com.application.xeropan.models.dto.NotificationDTO;
import com.application.xeropan.models.dto.OptionsDTO;
import com.application.xeropan.models.dto.ProfileDTO;
import com.application.xeropan.models.enums.LessonType;
import com.application.xeropan.modules.tooltip.TooltipManager_;
import com.application.xeropan.net.WebServerService_;
import com.application.xeropan.utils.ErrorDialogHelper_;
import com.application.xeropan.utils.NotificationHelper_;
import com.application.xeropan.utils.UserActionManager_;
import com.application.xeropan.views.PulseLoadingView;
import com.application.xeropan.views.UxMainButtonView;

import java.util.ArrayList;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import retrofit.Callback;

public final class LessonDetailsActivity_ extends LessonDetailsActivity implements HasViews, OnViewChangedListener {

    /**
     * These key constants are shared by IntentBuilder_, injectExtras_ and the saved-state methods,
     * so renaming a string value breaks both the intents callers build and any state already saved
     * under the old key.
     */
    public static final String ASSIGNMENT_ID_EXTRA = "assignmentId";

    public static final String CHAT_PUSH_ID_EXTRA = "chat_push_id_key";

    public static final String CLASS_ROOM_CODE_EXTRA = "classRoomCode";

    public static final String EXPRESSION_LEARNER_LESSON_ID_FOR_CHATBOT_EXTRA = "expressionLearnerLessonIdForChatbot";

    public static final String LESSON_COMPLETED_EXTRA = "lessonCompleted";

    public static final String LESSON_ID_EXTRA = "lessonId";

    public static final String LESSON_LOCKED_EXTRA = "lessonLocked";

    public static final String LESSON_NAME_EXTRA = "lessonName";

    public static final String LESSON_TYPE_EXTRA = "lessonType";

    public static final String NOTCH_HEIGHT_EXTRA = "notchHeight";

    public static final String NOTIFICATION_ID_FROM_PUSH_EXTRA = "notificationIdFromPush";

    public static final String PARENT_REQUEST_CODE_EXTRA = "parentRequestCode";

    public static final String PUSH_NOTIFICATION_ID_EXTRA = "notification_id_key";

    public static final String SHOW_CLASS_MATES_RESULTS_EXTRA = "showClassMatesResults";

    public static final String SHOW_SOLVE_PREV_LESSONS_POPUP_EXTRA = "showSolvePrevLessonsPopup";

    public static final String THEMATIC_ID_EXTRA = "thematicId";

    /**
     * This notifier holds this activity as its listener, because init_ registers it while this
     * notifier is the current one. Each setContentView overload then fires it to run
     * onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier makes this notifier current and returns the old one. The
        // registerOnViewChangedListener call inside init_ must run between this swap and the
        // restore two lines below, or the listener would land on some other notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // super.onCreate runs after init_, so the base class already sees the injected services,
        // the intent extras and any restored state.
        super.onCreate(savedInstanceState);
        // Putting back the previous notifier keeps later registrations elsewhere from attaching to
        // this activity's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating here fires onViewChanged, and so setupBase and init. This happens only after
        // super.onCreate and after every service field is set.
        setContentView(R.layout.activity_lesson_details);
    }

    /**
     * The order matters: services first, then extras, then saved state. For each key present in
     * both, the value restored from saved state overwrites the one just read from the intent.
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
        tooltipManager = TooltipManager_.getInstance_(this);
        injectExtras_();
        restoreSavedInstanceState_(savedInstanceState);
    }

    private void injectExtras_() {
        // getExtras can return null when the intent carries no extras. In that case every field
        // keeps its prior value.
        Bundle extras_ = this.getIntent().getExtras();
        // Each key is read only when containsKey finds it, so an absent key never resets a field
        // to 0, false or null. For example, an intent with only lessonId=42 sets lessonId and
        // leaves the other fourteen fields untouched.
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
            if (extras_.containsKey(SHOW_SOLVE_PREV_LESSONS_POPUP_EXTRA)) {
                showSolvePrevLessonsPopup = extras_.getBoolean(SHOW_SOLVE_PREV_LESSONS_POPUP_EXTRA);
            }
            if (extras_.containsKey(ASSIGNMENT_ID_EXTRA)) {
                assignmentId = extras_.getString(ASSIGNMENT_ID_EXTRA);
            }
            if (extras_.containsKey(EXPRESSION_LEARNER_LESSON_ID_FOR_CHATBOT_EXTRA)) {
                expressionLearnerLessonIdForChatbot = extras_.getInt(EXPRESSION_LEARNER_LESSON_ID_FOR_CHATBOT_EXTRA);
            }
            if (extras_.containsKey(LESSON_COMPLETED_EXTRA)) {
                lessonCompleted = extras_.getBoolean(LESSON_COMPLETED_EXTRA);
            }
            if (extras_.containsKey(LESSON_LOCKED_EXTRA)) {
                lessonLocked = extras_.getBoolean(LESSON_LOCKED_EXTRA);
            }
            if (extras_.containsKey(LESSON_ID_EXTRA)) {
                lessonId = extras_.getInt(LESSON_ID_EXTRA);
            }
            if (extras_.containsKey(PARENT_REQUEST_CODE_EXTRA)) {
                parentRequestCode = extras_.getInt(PARENT_REQUEST_CODE_EXTRA);
            }
            if (extras_.containsKey(LESSON_NAME_EXTRA)) {
                lessonName = extras_.getString(LESSON_NAME_EXTRA);
            }
            if (extras_.containsKey(LESSON_TYPE_EXTRA)) {
                // The value stored under this key must be a LessonType. Any other Serializable
                // makes this cast throw ClassCastException.
                lessonType = ((LessonType) extras_.getSerializable(LESSON_TYPE_EXTRA));
            }
            if (extras_.containsKey(SHOW_CLASS_MATES_RESULTS_EXTRA)) {
                showClassMatesResults = extras_.getBoolean(SHOW_CLASS_MATES_RESULTS_EXTRA);
            }
            if (extras_.containsKey(CLASS_ROOM_CODE_EXTRA)) {
                classRoomCode = extras_.getString(CLASS_ROOM_CODE_EXTRA);
            }
            if (extras_.containsKey(THEMATIC_ID_EXTRA)) {
                thematicId = extras_.getInt(THEMATIC_ID_EXTRA);
            }
        }
    }

    /**
     * savedInstanceState is null on a fresh start. In that case only the intent extras set the
     * fields.
     */
    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        // Unlike injectExtras_, these reads have no containsKey guard, so a key missing from the
        // bundle yields 0, false or null. cameraLaunched, currentPhotoPath and lessonInfo are kept
        // only here and never come from intent extras.
        cameraLaunched = savedInstanceState.getBoolean("cameraLaunched");
        currentPhotoPath = savedInstanceState.getString("currentPhotoPath");
        showSolvePrevLessonsPopup = savedInstanceState.getBoolean(SHOW_SOLVE_PREV_LESSONS_POPUP_EXTRA);
        assignmentId = savedInstanceState.getString(ASSIGNMENT_ID_EXTRA);
        expressionLearnerLessonIdForChatbot = savedInstanceState.getInt(EXPRESSION_LEARNER_LESSON_ID_FOR_CHATBOT_EXTRA);
        lessonCompleted = savedInstanceState.getBoolean(LESSON_COMPLETED_EXTRA);
        lessonLocked = savedInstanceState.getBoolean(LESSON_LOCKED_EXTRA);
        lessonId = savedInstanceState.getInt(LESSON_ID_EXTRA);
        parentRequestCode = savedInstanceState.getInt(PARENT_REQUEST_CODE_EXTRA);
        lessonName = savedInstanceState.getString(LESSON_NAME_EXTRA);
        lessonType = ((LessonType) savedInstanceState.getSerializable(LESSON_TYPE_EXTRA));
        lessonInfo = ((LessonInfoDTO) savedInstanceState.getSerializable("lessonInfo"));
        showClassMatesResults = savedInstanceState.getBoolean(SHOW_CLASS_MATES_RESULTS_EXTRA);
        classRoomCode = savedInstanceState.getString(CLASS_ROOM_CODE_EXTRA);
        // notchHeight, notificationIdFromPush, pushNotificationId and chatPushId are not restored
        // here. After recreation they keep the values injectExtras_ read from the intent.
        thematicId = savedInstanceState.getInt(THEMATIC_ID_EXTRA);
    }

    /**
     * super runs first so the base activity's own state is saved too. The keys written below must
     * match restoreSavedInstanceState_ one for one, or a value is lost or read back as a default.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("cameraLaunched", cameraLaunched);
        outState.putString("currentPhotoPath", currentPhotoPath);
        outState.putBoolean(SHOW_SOLVE_PREV_LESSONS_POPUP_EXTRA, showSolvePrevLessonsPopup);
        outState.putString(ASSIGNMENT_ID_EXTRA, assignmentId);
        outState.putInt(EXPRESSION_LEARNER_LESSON_ID_FOR_CHATBOT_EXTRA, expressionLearnerLessonIdForChatbot);
        outState.putBoolean(LESSON_COMPLETED_EXTRA, lessonCompleted);
        outState.putBoolean(LESSON_LOCKED_EXTRA, lessonLocked);
        outState.putInt(LESSON_ID_EXTRA, lessonId);
        outState.putInt(PARENT_REQUEST_CODE_EXTRA, parentRequestCode);
        outState.putString(LESSON_NAME_EXTRA, lessonName);
        outState.putSerializable(LESSON_TYPE_EXTRA, lessonType);
        // lessonInfo is stored as a Serializable and cast back to LessonInfoDTO on restore. It may
        // be null here, and then it restores as null.
        outState.putSerializable("lessonInfo", lessonInfo);
        outState.putBoolean(SHOW_CLASS_MATES_RESULTS_EXTRA, showClassMatesResults);
        outState.putString(CLASS_ROOM_CODE_EXTRA, classRoomCode);
        outState.putInt(THEMATIC_ID_EXTRA, thematicId);
    }

    /**
     * Each setContentView overload notifies after the content is set. onViewChanged, and with it
     * setupBase and init, therefore runs again on every content change, not only the first one.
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
     * Replacing the intent copies the new extras over the fields at once. Only keys present in the
     * new intent overwrite fields, and saved state is not reapplied.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    /**
     * Runs each time the content view changes. findViewById yields null for an id missing from the
     * current layout, and a view of another type makes its cast throw. All fields are assigned
     * before setupBase and init, so both can use them.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        titleBarContainer = ((android.widget.FrameLayout) hasViews.internalFindViewById(R.id.titleBarContainer));
        shopContainer = ((android.widget.RelativeLayout) hasViews.internalFindViewById(R.id.shopContainer));
        scrollView = ((android.widget.ScrollView) hasViews.internalFindViewById(R.id.scrollView));
        root = ((android.widget.LinearLayout) hasViews.internalFindViewById(R.id.root));
        startLessonButton = ((UxMainButtonView) hasViews.internalFindViewById(R.id.startLessonButton));
        resultContainer = ((android.widget.LinearLayout) hasViews.internalFindViewById(R.id.resultContainer));
        ratingContainer = ((android.widget.FrameLayout) hasViews.internalFindViewById(R.id.ratingContainer));
        skillsContainer = ((android.widget.FrameLayout) hasViews.internalFindViewById(R.id.skillsContainer));
        expressionsContainer = ((android.widget.FrameLayout) hasViews.internalFindViewById(R.id.expressionsContainer));
        studentGroupContainer = ((android.widget.FrameLayout) hasViews.internalFindViewById(R.id.studentGroupContainer));
        classMatesGroupContainer = ((android.widget.FrameLayout) hasViews.internalFindViewById(R.id.classMatesGroupContainer));
        bottomGap = hasViews.internalFindViewById(R.id.bottomGap);
        // The title bar is a fragment, not a view, so it is looked up through the support
        // FragmentManager instead of internalFindViewById.
        titleBar = ((TitleBar) findSupportFragmentById(R.id.titleBar));
        setupBase();
        init();
    }

    /**
     * The cast to T is unchecked. A wrong type surfaces as ClassCastException where the caller
     * assigns the result.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    /**
     * The base bind always runs on the UI thread, with no delay. Background methods such as
     * fetchLessonInfo can therefore call bind directly, and the view updates happen on the main
     * thread.
     */
    @Override
    protected void bind(final LessonInfoDTO lessonInfo) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                LessonDetailsActivity_.super.bind(lessonInfo);
            }
        }, 0);
    }

    /**
     * Posted to the UI thread, so checkNotifications can be called from a background task.
     */
    @Override
    public void checkNotifications() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                LessonDetailsActivity_.super.checkNotifications();
            }
        }, 0);
    }

    /**
     * The base endTutorial runs on a background task, and this method returns at once. Any result
     * has to come back through callback. Any throwable is passed to the default uncaught-exception
     * handler instead of staying inside the task.
     */
    @Override
    public void endTutorial(final Callback<ProfileDTO> callback) {
        BackgroundExecutor.Task task_ = new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    LessonDetailsActivity_.super.endTutorial(callback);
                } catch (Throwable e) {
                        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        };
        BackgroundExecutor.execute(task_);
    }

    /**
     * Returns before the fetch finishes. The base method's work runs off the main thread, so it
     * has to reach views through UI-thread methods such as bind or hideXLoading.
     */
    @Override
    void fetchLesson(final int lessonId) {
        BackgroundExecutor.Task task_ = new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    LessonDetailsActivity_.super.fetchLesson(lessonId);
                } catch (Throwable e) {
                        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        };
        BackgroundExecutor.execute(task_);
    }

    /**
     * Both lessonId and rebind are captured when the task is queued and passed unchanged to the
     * base method on the background thread.
     */
    @Override
    void fetchLessonInfo(final int lessonId, final boolean rebind) {
        BackgroundExecutor.Task task_ = new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    LessonDetailsActivity_.super.fetchLessonInfo(lessonId, rebind);
                } catch (Throwable e) {
                        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        };
        BackgroundExecutor.execute(task_);
    }

    /**
     * The task captures the excludeIds list reference, not a snapshot. Changes the caller makes to
     * the list before the task runs are visible to the base method.
     */
    @Override
    public void fetchPushMessages(final ArrayList<Integer> excludeIds) {
        BackgroundExecutor.Task task_ = new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    LessonDetailsActivity_.super.fetchPushMessages(excludeIds);
                } catch (Throwable e) {
                        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        };
        BackgroundExecutor.execute(task_);
    }

    /**
     * Runs on the UI thread, so background tasks can end the loading overlay. The callback and
     * callbackOnEnd are passed through unchanged.
     */
    @Override
    public void hideFullScreenLoading(final PulseLoadingView.DoneCallback callback, final boolean callbackOnEnd) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                LessonDetailsActivity_.super.hideFullScreenLoading(callback, callbackOnEnd);
            }
        }, 0);
    }

    /**
     * The same UI-thread routing as hideFullScreenLoading, applied to the base hideXLoading.
     */
    @Override
    public void hideXLoading(final PulseLoadingView.DoneCallback callback, final boolean callbackOnEnd) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                LessonDetailsActivity_.super.hideXLoading(callback, callbackOnEnd);
            }
        }, 0);
    }

    /**
     * The int overload of setOption runs its base call on a background task. The answer reaches
     * the caller only through callback, and any throwable goes to the default uncaught-exception
     * handler.
     */
    @Override
    public void setOption(final String key, final int value, final Callback<OptionsDTO> callback) {
        BackgroundExecutor.Task task_ = new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    LessonDetailsActivity_.super.setOption(key, value, callback);
                } catch (Throwable e) {
                        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        };
        BackgroundExecutor.execute(task_);
    }

    /**
     * The String overload is routed the same way as the int overload. Both are queued separately,
     * so this code imposes no order between them.
     */
    @Override
    public void setOption(final String key, final String value, final Callback<OptionsDTO> callback) {
        BackgroundExecutor.Task task_ = new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    LessonDetailsActivity_.super.setOption(key, value, callback);
                } catch (Throwable e) {
                        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        };
        BackgroundExecutor.execute(task_);
    }

    /**
     * Runs on the UI thread, so a background task can start the overlay. fadeInDuration and alpha
     * are passed through unchanged.
     */
    @Override
    public void showFullScreenLoading(final int fadeInDuration, final float alpha) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                LessonDetailsActivity_.super.showFullScreenLoading(fadeInDuration, alpha);
            }
        }, 0);
    }

    /**
     * Posted to the UI thread, so a notification fetched on a background task can be shown safely
     * from there.
     */
    @Override
    public void showNotification(final NotificationDTO notification) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                LessonDetailsActivity_.super.showNotification(notification);
            }
        }, 0);
    }

    /**
     * Posted to the UI thread like showNotification. fetchPushMessages runs on a background
     * thread, so showing pushes needs this hop.
     */
    @Override
    public void showPushes() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                LessonDetailsActivity_.super.showPushes();
            }
        }, 0);
    }

    /**
     * Searches only the support FragmentManager, so the title bar must be a support fragment
     * placed in this activity's layout. If the id is not found, this returns null.
     */
    private Fragment findSupportFragmentById(int id) {
        return getSupportFragmentManager().findFragmentById(id);
    }

    /**
     * Each of the three factories builds an IntentBuilder_ aimed at this class. The choice decides
     * who receives the result in startForResult.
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

    /**
     * Chained setters put extras on one Intent. startForResult then launches it from a support
     * fragment, a platform fragment or the context, in that order of preference.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {

        /**
         * At most one of these two is set, by the constructor used, and the non-null one receives
         * onActivityResult.
         */
        private Fragment fragmentSupport_;
        private android.app.Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, LessonDetailsActivity_.class);
        }

        /**
         * The fragment's getActivity serves as the context, so the fragment should be attached
         * when the builder is created.
         */
        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), LessonDetailsActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), LessonDetailsActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Tries the support fragment first, then the platform fragment, then an Activity context,
         * and falls back to plain startActivity. Example:
         * intent(applicationContext).startForResult(7) takes the last branch, so requestCode 7 is
         * dropped and no result is delivered. lastOptions goes along in every branch.
         */
        @Override
        public org.androidannotations.api.builder.PostActivityStarter startForResult(int requestCode) {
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
            // The returned PostActivityStarter wraps the builder's context, whichever branch
            // started the activity.
            return new org.androidannotations.api.builder.PostActivityStarter(context);
        }

        /**
         * Each setter returns the builder for chaining and writes the key that injectExtras_ reads
         * back. For example, intent(ctx).lessonId(42).lessonLocked(true).startForResult(7) gives
         * the new activity lessonId 42 and lessonLocked true.
         */
        public IntentBuilder_ assignmentId(String assignmentId) {
            return super.extra(ASSIGNMENT_ID_EXTRA, assignmentId);
        }

        public IntentBuilder_ chatPushId(int chatPushId) {
            return super.extra(CHAT_PUSH_ID_EXTRA, chatPushId);
        }

        public IntentBuilder_ classRoomCode(String classRoomCode) {
            return super.extra(CLASS_ROOM_CODE_EXTRA, classRoomCode);
        }

        public IntentBuilder_ expressionLearnerLessonIdForChatbot(int expressionLearnerLessonIdForChatbot) {
            return super.extra(EXPRESSION_LEARNER_LESSON_ID_FOR_CHATBOT_EXTRA, expressionLearnerLessonIdForChatbot);
        }

        public IntentBuilder_ lessonCompleted(boolean lessonCompleted) {
            return super.extra(LESSON_COMPLETED_EXTRA, lessonCompleted);
        }

        public IntentBuilder_ lessonId(int lessonId) {
            return super.extra(LESSON_ID_EXTRA, lessonId);
        }

        public IntentBuilder_ lessonLocked(boolean lessonLocked) {
            return super.extra(LESSON_LOCKED_EXTRA, lessonLocked);
        }

        public IntentBuilder_ lessonName(String lessonName) {
            return super.extra(LESSON_NAME_EXTRA, lessonName);
        }

        /**
         * The enum is stored as a Serializable. injectExtras_ reads it back with getSerializable
         * and a LessonType cast.
         */
        public IntentBuilder_ lessonType(LessonType lessonType) {
            return super.extra(LESSON_TYPE_EXTRA, lessonType);
        }

        /**
         * Like notificationIdFromPush, pushNotificationId and chatPushId, this extra is read from
         * the intent but not written to saved state, so its value after recreation depends on the
         * intent alone.
         */
        public IntentBuilder_ notchHeight(int notchHeight) {
            return super.extra(NOTCH_HEIGHT_EXTRA, notchHeight);
        }

        public IntentBuilder_ notificationIdFromPush(int notificationIdFromPush) {
            return super.extra(NOTIFICATION_ID_FROM_PUSH_EXTRA, notificationIdFromPush);
        }

        public IntentBuilder_ parentRequestCode(int parentRequestCode) {
            return super.extra(PARENT_REQUEST_CODE_EXTRA, parentRequestCode);
        }

        public IntentBuilder_ pushNotificationId(int pushNotificationId) {
            return super.extra(PUSH_NOTIFICATION_ID_EXTRA, pushNotificationId);
        }

        public IntentBuilder_ showClassMatesResults(boolean showClassMatesResults) {
            return super.extra(SHOW_CLASS_MATES_RESULTS_EXTRA, showClassMatesResults);
        }

        public IntentBuilder_ showSolvePrevLessonsPopup(boolean showSolvePrevLessonsPopup) {
            return super.extra(SHOW_SOLVE_PREV_LESSONS_POPUP_EXTRA, showSolvePrevLessonsPopup);
        }

        public IntentBuilder_ thematicId(int thematicId) {
            return super.extra(THEMATIC_ID_EXTRA, thematicId);
        }

    }

}
