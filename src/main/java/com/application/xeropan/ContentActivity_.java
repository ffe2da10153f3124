/*
 * Extends ContentActivity with its start-up wiring and thread dispatch. In onCreate, init_ fills
 * the service fields, copies intent extras into fields and restores two camera fields from a saved
 * bundle, all before the base onCreate runs. The setContentView that follows fires the notifier,
 * and onViewChanged finds the views and calls setupBase and init, so those two never run before
 * the view fields are assigned. Each overridden worker method either posts its base body to the
 * main thread or runs it on a background executor, where any throwable goes to the default
 * uncaught handler. IntentBuilder_ writes the same extra keys that injectExtras_ reads, and starts
 * the screen from the fragment or activity it was built with.
 */
package com.application.xeropan;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.ActivityCompat;

import com.application.xeropan.android.XeropanApplication_;
import com.application.xeropan.classroom.net.ClassRoomChatWebServerService_;
import com.application.xeropan.classroom.net.ClassRoomWebServerService_;
import com.application.xeropan.core.XAudioManager_;
import com.application.xeropan.models.dto.LessonDTO;
import com.application.xeropan.models.dto.NotificationDTO;
import com.application.xeropan.models.dto.OptionsDTO;
import com.application.xeropan.models.dto.ProfileDTO;
import com.application.xeropan.models.enums.LessonType;
import com.application.xeropan.models.responses.LessonResultResponse;
import com.application.xeropan.net.WebServerService_;
import com.application.xeropan.tests.TestVolumeHelper_;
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
 * Subclass that does the wiring for ContentActivity: it fills the service fields, reads the intent
 * extras, binds the views after setContentView and then runs setupBase and init, and moves the
 * marked methods onto the main thread or a background thread. Start it through intent(...).
 */
public final class ContentActivity_ extends ContentActivity
        implements HasViews, OnViewChangedListener {

    /**
     * These keys are shared by IntentBuilder_, which writes them, and injectExtras_, which reads
     * them. Changing a string changes both sides at once, but an intent built elsewhere with the
     * old literal would then go unread.
     */
    public static final String NOTIFICATION_ID_FROM_PUSH_EXTRA = "notificationIdFromPush";
    public static final String NOTCH_HEIGHT_EXTRA = "notchHeight";
    public static final String PUSH_NOTIFICATION_ID_EXTRA = "notification_id_key";
    public static final String CHAT_PUSH_ID_EXTRA = "chat_push_id_key";
    public static final String LESSON_EXTRA = "lesson";
    public static final String LESSON_TYPE_EXTRA = "lessonType";
    public static final String ID_EXTRA = "id";
    public static final String TITLE_EXTRA = "title";
    public static final String PLACEMENT_TEST_EXTRA = "placementTest";
    public static final String START_FROM_CONTENT_START_EXTRA = "startFromContentStart";
    public static final String UNKNOWN_EXPRESSION_EXERCISE_EXTRA = "unknownExpressionExercise";
    public static final String SAMPLE_LESSON_ID_EXTRA = "sampleLessonId";
    public static final String SAMPLE_LESSON_LANGUAGE_CODE_EXTRA = "sampleLessonLanguageCode";
    public static final String SHOW_CLASS_MATES_RESULTS_EXTRA = "showClassMatesResults";
    public static final String ASSIGNMENT_ID_EXTRA = "assignmentId";
    public static final String CLASS_CODE_EXTRA = "classCode";
    public static final String THEMATIC_ID_EXTRA = "thematicId";

    /**
     * This notifier belongs to this instance. onCreate makes it the static current notifier so the
     * registration in init_ attaches this activity to it, and setContentView fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap makes registerOnViewChangedListener inside init_ register on this activity's
        // notifier rather than whichever was current. Afterwards the static slot gets back exactly
        // what it held before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Injection happens before super.onCreate, so the base onCreate can already read the
        // extras, the service fields and the restored camera state.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after the base onCreate, which triggers onViewChanged: views, then
        // setupBase and init.
        setContentView(R.layout.activity_content);
    }

    /**
     * Registration comes first so that the later setContentView reaches this listener. Services
     * are looked up with this activity as their context on every creation, including recreation
     * after a configuration change.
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
        testVolumeHelper = TestVolumeHelper_.getInstance_(this);
        injectExtras_();
        restoreSavedInstanceState_(savedInstanceState);
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // A key that is absent leaves its field at the declared default.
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
            if (extras_.containsKey(LESSON_EXTRA)) {
                // The cast throws ClassCastException if a Serializable of another class is stored
                // under this key. A null stored under the key sets lesson to null.
                lesson = (LessonDTO) extras_.getSerializable(LESSON_EXTRA);
            }
            if (extras_.containsKey(LESSON_TYPE_EXTRA)) {
                lessonType = (LessonType) extras_.getSerializable(LESSON_TYPE_EXTRA);
            }
            // containsKey only checks that the key is present, not its type. If "id" arrives as a
            // String, getInt returns 0, so the field becomes 0 rather than keeping its declared
            // default.
            if (extras_.containsKey(ID_EXTRA)) {
                id = extras_.getInt(ID_EXTRA);
            }
            if (extras_.containsKey(TITLE_EXTRA)) {
                // getString on a key holding a value of another type gives null, which then
                // replaces the declared default.
                title = extras_.getString(TITLE_EXTRA);
            }
            if (extras_.containsKey(PLACEMENT_TEST_EXTRA)) {
                placementTest = extras_.getBoolean(PLACEMENT_TEST_EXTRA);
            }
            if (extras_.containsKey(START_FROM_CONTENT_START_EXTRA)) {
                startFromContentStart = extras_.getBoolean(START_FROM_CONTENT_START_EXTRA);
            }
            if (extras_.containsKey(UNKNOWN_EXPRESSION_EXERCISE_EXTRA)) {
                unknownExpressionExercise = extras_.getBoolean(UNKNOWN_EXPRESSION_EXERCISE_EXTRA);
            }
            if (extras_.containsKey(SAMPLE_LESSON_ID_EXTRA)) {
                sampleLessonId = extras_.getInt(SAMPLE_LESSON_ID_EXTRA);
            }
            if (extras_.containsKey(SAMPLE_LESSON_LANGUAGE_CODE_EXTRA)) {
                sampleLessonLanguageCode = extras_.getString(SAMPLE_LESSON_LANGUAGE_CODE_EXTRA);
            }
            if (extras_.containsKey(SHOW_CLASS_MATES_RESULTS_EXTRA)) {
                showClassMatesResults = extras_.getBoolean(SHOW_CLASS_MATES_RESULTS_EXTRA);
            }
            if (extras_.containsKey(ASSIGNMENT_ID_EXTRA)) {
                assignmentId = extras_.getString(ASSIGNMENT_ID_EXTRA);
            }
            if (extras_.containsKey(CLASS_CODE_EXTRA)) {
                classCode = extras_.getString(CLASS_CODE_EXTRA);
            }
            if (extras_.containsKey(THEMATIC_ID_EXTRA)) {
                thematicId = extras_.getInt(THEMATIC_ID_EXTRA);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The base state is saved first. Of this class's own fields, only the two camera fields go
        // into the bundle; everything else is rebuilt from the intent extras and onViewChanged
        // when the activity is recreated.
        super.onSaveInstanceState(outState);
        outState.putBoolean("cameraLaunched", cameraLaunched);
        outState.putString("currentPhotoPath", currentPhotoPath);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // On a first creation there is no bundle, so the two camera fields keep their declared
        // values.
        if (savedInstanceState == null) {
            return;
        }
        // A bundle without these keys gives false and null.
        cameraLaunched = savedInstanceState.getBoolean("cameraLaunched");
        currentPhotoPath = savedInstanceState.getString("currentPhotoPath");
    }

    @Override
    public void setContentView(int layoutResID) {
        // Every call, not only the first, fires the notifier. Calling setContentView again later
        // therefore rebinds the views and runs setupBase and init a second time.
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setIntent(android.content.Intent newIntent) {
        // Extras from the new intent are read over the current fields. Keys absent from the new
        // intent leave the previous values in place, not the declared defaults.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked here. A view of the wrong type fails with ClassCastException only
        // at the field assignment in onViewChanged.
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id missing from the layout leaves its field null.
        root = hasViews.internalFindViewById(R.id.root);
        backButton = hasViews.internalFindViewById(R.id.backButton);
        helpButton = hasViews.internalFindViewById(R.id.helpButton);
        lessonTitle = hasViews.internalFindViewById(R.id.lessonTitle);
        remainingTimeUntilBlockInTest = hasViews.internalFindViewById(R.id.remainingTimeUntilBlockInTest);
        lessonProgress = hasViews.internalFindViewById(R.id.lessonProgress);
        helpMenu = hasViews.internalFindViewById(R.id.helpMenu);
        helpMenuPrimary = hasViews.internalFindViewById(R.id.helpMenuPrimary);
        helpMenuSecondary = hasViews.internalFindViewById(R.id.helpMenuSecondary);
        helpMenuTertiary = hasViews.internalFindViewById(R.id.helpMenuTertiary);
        viewPager = hasViews.internalFindViewById(R.id.viewPager);
        resultContainer = hasViews.internalFindViewById(R.id.resultContainer);
        shopContainer = hasViews.internalFindViewById(R.id.shopContainer);
        // setupBase runs before init, and both run after all thirteen view fields are assigned, so
        // either may use any of them that the layout contains.
        setupBase();
        init();
    }

    /**
     * These three factories differ only in what later starts the activity. With a fragment,
     * startForResult sends the result back to that fragment instead of to its activity.
     */
    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    public static IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    @Override
    void bindLesson(final LessonDTO lessonDTO) {
        // The caller does not wait. The base body runs later on the main thread, so code after a
        // call to bindLesson must not rely on the lesson already being bound.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ContentActivity_.super.bindLesson(lessonDTO);
            }
        }, 0L);
    }

    @Override
    protected void showResult(final LessonResultResponse lessonResultResponse) {
        // Runs on the main thread, so a background task such as startEvaluation can call it with
        // its result.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ContentActivity_.super.showResult(lessonResultResponse);
            }
        }, 0L);
    }

    @Override
    void fetchLesson() {
        // The task has an empty id and serial string and a zero delay, so this fetch is not queued
        // behind the other background calls in this class, and it returns to the caller at once.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ContentActivity_.super.fetchLesson();
                } catch (Throwable e) {
                    // A throwable from the base method is handed to the default uncaught-exception
                    // handler of the worker thread, so it is not silently swallowed by the
                    // executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void startEvaluation() {
        // Runs off the main thread. Any view updates it triggers must go through the main-thread
        // methods of this class, such as showResult or the loading methods.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ContentActivity_.super.startEvaluation();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void getOpenAssignments(final LessonResultResponse lessonResult) {
        // The lesson result is captured in the task, so the base method receives exactly the
        // object passed in, read whenever the task runs.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ContentActivity_.super.getOpenAssignments(lessonResult);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void checkNotifications() {
        // Unlike fetchPushMessages, this runs on the main thread. Both a background task and a UI
        // callback can call it without their own hand-off.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ContentActivity_.super.checkNotifications();
            }
        }, 0L);
    }

    @Override
    public void fetchPushMessages(final ArrayList<Integer> ids) {
        // The list is passed by reference, not copied. Changes the caller makes to it before the
        // task runs are seen by the base method.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ContentActivity_.super.fetchPushMessages(ids);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void showNotification(final NotificationDTO n) {
        // Showing a notification is posted to the main thread, so a background fetch can call this
        // directly with the result.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ContentActivity_.super.showNotification(n);
            }
        }, 0L);
    }

    @Override
    public void showPushes() {
        // Posted like checkNotifications, so calls from several threads are run one after another
        // on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ContentActivity_.super.showPushes();
            }
        }, 0L);
    }

    @Override
    public void hideFullScreenLoading(final PulseLoadingView.DoneCallback callback, final boolean force) {
        // Both arguments are captured when the call is made. The callback runs wherever the base
        // method calls it, which is on the main thread because the whole body runs there.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ContentActivity_.super.hideFullScreenLoading(callback, force);
            }
        }, 0L);
    }

    @Override
    public void hideXLoading(final PulseLoadingView.DoneCallback callback, final boolean force) {
        // Same hand-off as hideFullScreenLoading, for the other loading view.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ContentActivity_.super.hideXLoading(callback, force);
            }
        }, 0L);
    }

    @Override
    public void showFullScreenLoading(final int duration, final float alphaValue) {
        // A show followed by a hide, both called from one thread, keeps its order because both are
        // posted to the same main-thread queue.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ContentActivity_.super.showFullScreenLoading(duration, alphaValue);
            }
        }, 0L);
    }

    @Override
    public void setOption(final String name, final String value, final Callback<OptionsDTO> callback) {
        // The overload is chosen at compile time by the static type of value. For example,
        // setOption("x", "3", cb) takes this form, while setOption("x", 3, cb) takes the int form
        // below.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ContentActivity_.super.setOption(name, value, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void setOption(final String name, final int value, final Callback<OptionsDTO> callback) {
        // Runs on a background thread like the String form. The Retrofit callback is passed
        // through unchanged to the base method.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ContentActivity_.super.setOption(name, value, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void endTutorial(final Callback<ProfileDTO> callback) {
        // The request is moved off the main thread, and the result reaches the caller only through
        // the callback.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ContentActivity_.super.endTutorial(callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Builds the intent for this activity. Each setter stores one extra and returns the builder,
     * so calls chain; for example, intent(ctx).id(5).title("A").start() makes injectExtras_ set id
     * to 5 and title to "A".
     */
    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {

        /**
         * The constructors set at most one of these two fields. startForResult uses them to decide
         * which component receives the result.
         */
        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ContentActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's current activity becomes the context for the intent, and the fragment
            // is kept so that a result is delivered to it.
            super(fragment.getActivity(), ContentActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ContentActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The support fragment is checked first, then the platform fragment, then the context.
            // Because only one fragment field is ever set, the order matters only for the fallback
            // to the context.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
            } else if (fragment_ != null) {
                fragment_.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
                } else {
                    // A non-Activity context cannot receive a result; the activity is only started.
                    context.startActivity(intent, lastOptions);
                }
            }
            // The returned starter wraps the context, so calls chained after the start act on the
            // caller's context.
            return new PostActivityStarter(context);
        }

        public IntentBuilder_ notificationIdFromPush(int notificationIdFromPush) {
            return super.extra(NOTIFICATION_ID_FROM_PUSH_EXTRA, notificationIdFromPush);
        }

        public IntentBuilder_ notchHeight(int notchHeight) {
            return super.extra(NOTCH_HEIGHT_EXTRA, notchHeight);
        }

        public IntentBuilder_ pushNotificationId(int pushNotificationId) {
            return super.extra(PUSH_NOTIFICATION_ID_EXTRA, pushNotificationId);
        }

        public IntentBuilder_ chatPushId(int chatPushId) {
            return super.extra(CHAT_PUSH_ID_EXTRA, chatPushId);
        }

        public IntentBuilder_ lesson(LessonDTO lesson) {
            // The DTO is written through the Serializable overload, and injectExtras_ reads it
            // back with getSerializable and a cast. The new activity therefore receives a
            // deserialized copy, not the caller's object.
            return super.extra(LESSON_EXTRA, lesson);
        }

        public IntentBuilder_ lessonType(LessonType lessonType) {
            // The enum is stored as a Serializable, so injectExtras_ gets back the same constant
            // by its cast.
            return super.extra(LESSON_TYPE_EXTRA, lessonType);
        }

        public IntentBuilder_ id(int id) {
            return super.extra(ID_EXTRA, id);
        }

        public IntentBuilder_ title(String title) {
            return super.extra(TITLE_EXTRA, title);
        }

        public IntentBuilder_ placementTest(boolean placementTest) {
            // Booleans written here are read back with getBoolean. Leaving this setter out keeps
            // the field at its declared default instead of false.
            return super.extra(PLACEMENT_TEST_EXTRA, placementTest);
        }

        public IntentBuilder_ startFromContentStart(boolean startFromContentStart) {
            return super.extra(START_FROM_CONTENT_START_EXTRA, startFromContentStart);
        }

        public IntentBuilder_ unknownExpressionExercise(boolean unknownExpressionExercise) {
            return super.extra(UNKNOWN_EXPRESSION_EXERCISE_EXTRA, unknownExpressionExercise);
        }

        public IntentBuilder_ sampleLessonId(int sampleLessonId) {
            return super.extra(SAMPLE_LESSON_ID_EXTRA, sampleLessonId);
        }

        public IntentBuilder_ sampleLessonLanguageCode(String sampleLessonLanguageCode) {
            // A null string can be stored. injectExtras_ then sees the key as present and sets the
            // field to null rather than leaving its default.
            return super.extra(SAMPLE_LESSON_LANGUAGE_CODE_EXTRA, sampleLessonLanguageCode);
        }

        public IntentBuilder_ showClassMatesResults(boolean showClassMatesResults) {
            return super.extra(SHOW_CLASS_MATES_RESULTS_EXTRA, showClassMatesResults);
        }

        public IntentBuilder_ assignmentId(String assignmentId) {
            return super.extra(ASSIGNMENT_ID_EXTRA, assignmentId);
        }

        public IntentBuilder_ classCode(String classCode) {
            return super.extra(CLASS_CODE_EXTRA, classCode);
        }

        public IntentBuilder_ thematicId(int thematicId) {
            // Like every setter here, calling it twice with different values keeps only the last
            // one, because extras are stored by key.
            return super.extra(THEMATIC_ID_EXTRA, thematicId);
        }
    }
}
