/*
 * Runs the chat bot screen by filling ChatBotActivity's fields and routing its methods onto the
 * right threads. onCreate swaps in this class's OnViewChangedNotifier. It then runs init_ to fetch
 * singleton helpers, read intent extras, restore saved state and call getFullLesson, lets the
 * parent's onCreate run, and finally inflates the layout. Inflation goes through setContentView,
 * which notifies onViewChanged; that binds the view fields, attaches click listeners and calls
 * setupBase and then init. Many parent methods are overridden only to queue the super call on the
 * main thread or on BackgroundExecutor, and IntentBuilder_ writes the same extra keys that
 * injectExtras_ reads.
 */
package com.application.xeropan.chat;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.application.xeropan.R;
import com.application.xeropan.android.XeropanApplication_;
import com.application.xeropan.chat.model.ChatBotManager_;
import com.application.xeropan.chat.model.ChatMessageDTO;
import com.application.xeropan.chat.model.ChatThreadDTO;
import com.application.xeropan.chat.net.CereTTSWebServerService_;
import com.application.xeropan.chat.net.ChatWebServerService_;
import com.application.xeropan.chat.view.ChatHelpItemView;
import com.application.xeropan.classroom.net.ClassRoomChatWebServerService_;
import com.application.xeropan.classroom.net.ClassRoomWebServerService_;
import com.application.xeropan.core.XAudioManager_;
import com.application.xeropan.models.dto.LessonDTO;
import com.application.xeropan.models.dto.NotificationDTO;
import com.application.xeropan.models.dto.OptionsDTO;
import com.application.xeropan.models.dto.ProfileDTO;
import com.application.xeropan.models.responses.LessonResultResponse;
import com.application.xeropan.modules.tooltip.TooltipManager_;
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
 * Every override that wraps a super call returns before that call has run, because both
 * UiThreadExecutor.runTask and BackgroundExecutor.execute queue the work. Callers must not expect
 * the parent method's effects to be visible right after the call returns.
 */
public final class ChatBotActivity_
        extends ChatBotActivity
        implements HasViews, OnViewChangedListener {

    /**
     * These keys are shared by the IntentBuilder_ setters and injectExtras_. A key renamed on one
     * side silently stops the field from being filled, because injectExtras_ skips any key it does
     * not find and leaves the field at its current value.
     */
    public static final String NOTCH_HEIGHT_EXTRA = "notchHeight";
    public static final String CLASS_CODE_EXTRA = "classCode";
    public static final String ASSIGNMENT_ID_EXTRA = "assignmentId";
    public static final String NOTIFICATION_ID_FROM_PUSH_EXTRA = "notificationIdFromPush";
    public static final String SHOW_CLASS_MATES_RESULTS_EXTRA = "showClassMatesResults";
    public static final String LESSON_EXTRA = "lesson";
    public static final String THEMATIC_ID_EXTRA = "thematicId";
    public static final String CHAT_PUSH_ID_EXTRA = "chat_push_id_key";
    public static final String PUSH_NOTIFICATION_ID_EXTRA = "notification_id_key";
    public static final String SAMPLE_LESSON_ID_EXTRA = "sampleLessonId";
    public static final String SAMPLE_LESSON_LANGUAGE_CODE_EXTRA = "sampleLessonLanguageCode";
    public static final String CHAT_THREAD_EXTRA = "chatThread";
    /**
     * Holds the listener registered while this notifier is the current one during onCreate.
     * setContentView calls notifyViewChanged on it, so onViewChanged runs after every inflation.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this activity's notifier the static current one so that
        // registerOnViewChangedListener in init_ lands here. The previous notifier is kept so it
        // can be put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before the parent's onCreate so that helpers, extras and restored state are already
        // in place when parent code reads them. View fields are still null at this point.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Puts the earlier notifier back once the parent's onCreate is done. The listener stays
        // registered on onViewChangedNotifier_, so the following setContentView still reaches
        // onViewChanged.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating here, after super.onCreate, means onViewChanged, setupBase and init run only
        // after the parent's own onCreate logic has finished.
        setContentView(R.layout.fragment_chat_xeropan);
    }

    /**
     * The order matters: helpers first, then extras, then saved state. On recreation, the saved
     * lesson, assignmentId, classCode and showClassMatesResults therefore replace what the intent
     * carried, and getFullLesson sees the final values.
     */
    private void init_(Bundle savedInstanceState) {
        // Registers against whichever notifier is current, which onCreate has just set to
        // onViewChangedNotifier_. Calling init_ outside that window would attach the listener
        // elsewhere and onViewChanged would not run.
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
        chatWebServerService = ChatWebServerService_.getInstance_(this);
        chatBotManager = ChatBotManager_.getInstance_(this);
        ttsWebServerService = CereTTSWebServerService_.getInstance_(this);
        tooltipManager = TooltipManager_.getInstance_(this);
        injectExtras_();
        restoreSavedInstanceState_(savedInstanceState);
        // Runs synchronously on the calling thread during onCreate, before any view has been
        // bound, since this class does not reroute getFullLesson.
        getFullLesson();
    }

    /**
     * Each field is written only when its key is present, so a missing key keeps whatever value
     * the field already had, and a null extras bundle changes nothing. For example, an intent
     * built with only lesson and classCode leaves notchHeight, thematicId and the other int fields
     * untouched.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            // Bundle.getInt returns 0 when the key exists but holds a value of another type, so a
            // mistyped extra reads as 0 instead of failing.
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
            if (extras_.containsKey(SAMPLE_LESSON_LANGUAGE_CODE_EXTRA)) {
                sampleLessonLanguageCode = extras_.getString(SAMPLE_LESSON_LANGUAGE_CODE_EXTRA);
            }
            if (extras_.containsKey(SAMPLE_LESSON_ID_EXTRA)) {
                sampleLessonId = extras_.getInt(SAMPLE_LESSON_ID_EXTRA);
            }
            // The stored Serializable must be a ChatThreadDTO, or this cast throws
            // ClassCastException during onCreate. The same holds for the LessonDTO cast below.
            if (extras_.containsKey(CHAT_THREAD_EXTRA)) {
                chatThread = (ChatThreadDTO) extras_.getSerializable(CHAT_THREAD_EXTRA);
            }
            if (extras_.containsKey(LESSON_EXTRA)) {
                lesson = (LessonDTO) extras_.getSerializable(LESSON_EXTRA);
            }
            if (extras_.containsKey(ASSIGNMENT_ID_EXTRA)) {
                assignmentId = extras_.getString(ASSIGNMENT_ID_EXTRA);
            }
            if (extras_.containsKey(CLASS_CODE_EXTRA)) {
                classCode = extras_.getString(CLASS_CODE_EXTRA);
            }
            if (extras_.containsKey(SHOW_CLASS_MATES_RESULTS_EXTRA)) {
                showClassMatesResults = extras_.getBoolean(SHOW_CLASS_MATES_RESULTS_EXTRA);
            }
            if (extras_.containsKey(THEMATIC_ID_EXTRA)) {
                thematicId = extras_.getInt(THEMATIC_ID_EXTRA);
            }
        }
    }

    /**
     * Only these six fields are saved. The other extras, such as chatThread, notchHeight and
     * thematicId, come back on recreation because the recreated activity is again given its
     * launching intent and injectExtras_ reads it.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("cameraLaunched", cameraLaunched);
        outState.putString("currentPhotoPath", currentPhotoPath);
        outState.putSerializable("lesson", lesson);
        outState.putString("assignmentId", assignmentId);
        outState.putString("classCode", classCode);
        outState.putBoolean("showClassMatesResults", showClassMatesResults);
    }

    /**
     * The saved bundle holds all six keys because onSaveInstanceState writes them unconditionally,
     * so each is read without a containsKey check. A null lesson or string that was saved comes
     * back as null.
     */
    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // Null on a first launch, in which case the values taken from the intent extras are kept.
        if (savedInstanceState == null) {
            return;
        }
        cameraLaunched = savedInstanceState.getBoolean("cameraLaunched");
        currentPhotoPath = savedInstanceState.getString("currentPhotoPath");
        lesson = ((LessonDTO) savedInstanceState.getSerializable("lesson"));
        assignmentId = savedInstanceState.getString("assignmentId");
        classCode = savedInstanceState.getString("classCode");
        showClassMatesResults = savedInstanceState.getBoolean("showClassMatesResults");
    }

    /**
     * All three overloads return a builder that targets this class. The fragment variants make
     * startForResult deliver the result to that fragment instead of to its host activity.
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

    /**
     * Posts the parent's addMessageToThread to the main thread, so it can be called from
     * background tasks such as sendMessage. It runs after this method returns, even when the
     * caller is already on the main thread.
     */
    @Override
    public void addMessageToThread(final ChatMessageDTO chatMessage) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ChatBotActivity_.super.addMessageToThread(chatMessage);
            }
        }, 0L);
    }

    /**
     * Uses the same main-thread queuing as addMessageToThread. The flag is captured as a final
     * parameter, so the value passed at call time is the one applied.
     */
    @Override
    protected void bindAccordingToNetworkState(final boolean isConnectedToInternet) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ChatBotActivity_.super.bindAccordingToNetworkState(isConnectedToInternet);
            }
        }, 0L);
    }

    @Override
    public void checkNotifications() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ChatBotActivity_.super.checkNotifications();
            }
        }, 0L);
    }

    @Override
    void clearLastMessage() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ChatBotActivity_.super.clearLastMessage();
            }
        }, 0L);
    }

    @Override
    void currentGoalContainerClicked() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ChatBotActivity_.super.currentGoalContainerClicked();
            }
        }, 0L);
    }

    /**
     * Runs the parent's endTutorial on BackgroundExecutor and forwards the callback unchanged.
     * Because this body runs off the main thread, any view work it triggers has to go through the
     * UI-routed overrides.
     */
    @Override
    public void endTutorial(final Callback<ProfileDTO> callback) {
        // The task catches every Throwable so that a failure is not lost inside the executor
        // thread.
        BackgroundExecutor.Task task_ = new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ChatBotActivity_.super.endTutorial(callback);
                } catch (Throwable e) {
                    // Forwards the failure to the process's default uncaught exception handler, so
                    // it is reported the same way as a crash on any other thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        };
        BackgroundExecutor.execute(task_);
    }

    /**
     * Runs in the background like endTutorial, as does startEvaluation below.
     * showEvaluationLoading and showResult are queued on the main thread instead.
     */
    @Override
    void evaluateLesson() {
        BackgroundExecutor.Task task_ = new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ChatBotActivity_.super.evaluateLesson();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        };
        BackgroundExecutor.execute(task_);
    }

    /**
     * The list reference itself is captured, so changes the caller makes to it after this call can
     * be seen by the queued task.
     */
    @Override
    public void fetchPushMessages(final ArrayList<Integer> pushMessages) {
        BackgroundExecutor.Task task_ = new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ChatBotActivity_.super.fetchPushMessages(pushMessages);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        };
        BackgroundExecutor.execute(task_);
    }

    @Override
    public void getExpressionLesson(final int lessonId) {
        BackgroundExecutor.Task task_ = new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ChatBotActivity_.super.getExpressionLesson(lessonId);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        };
        BackgroundExecutor.execute(task_);
    }

    /**
     * Submits the task directly rather than through a local variable; it behaves the same as the
     * other background overrides.
     */
    @Override
    protected void getOpenAssignments(final LessonResultResponse lessonResult) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ChatBotActivity_.super.getOpenAssignments(lessonResult);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Both hide overrides queue on the main thread and pass the callback and the callbackOnEnd
     * flag to the parent unchanged.
     */
    @Override
    public void hideFullScreenLoading(final PulseLoadingView.DoneCallback doneCallback, final boolean callbackOnEnd) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ChatBotActivity_.super.hideFullScreenLoading(doneCallback, callbackOnEnd);
            }
        }, 0L);
    }

    @Override
    void hideKeyboard() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ChatBotActivity_.super.hideKeyboard();
            }
        }, 0L);
    }

    @Override
    public void hideXLoading(final PulseLoadingView.DoneCallback doneCallback, final boolean callbackOnEnd) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ChatBotActivity_.super.hideXLoading(doneCallback, callbackOnEnd);
            }
        }, 0L);
    }

    @Override
    void initializeIntroPhaseTwo() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ChatBotActivity_.super.initializeIntroPhaseTwo();
            }
        }, 0L);
    }

    /**
     * Casts to whatever type the caller assigns the result to, unchecked. If the id exists but the
     * view is of another type, the ClassCastException appears at the caller's cast; a missing id
     * yields null.
     */
    @SuppressWarnings({
            "unchecked",
            "TypeParameterUnusedInFormals"
    })
    @Override
    public <T extends View>T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    @Override
    void modelAnswerClicked() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ChatBotActivity_.super.modelAnswerClicked();
            }
        }, 0L);
    }

    /**
     * Called by onViewChangedNotifier_ after each setContentView. Calling setContentView again
     * therefore rebinds every field and reruns setupBase and init.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        // Any id absent from the inflated layout leaves its field null, which is why each listener
        // below is attached only after a null check.
        shopContainer = ((RelativeLayout) hasViews.internalFindViewById(R.id.shopContainer));
        root = ((ConstraintLayout) hasViews.internalFindViewById(R.id.root));
        messageInput = ((EditText) hasViews.internalFindViewById(R.id.messageInput));
        messageInputForSpeak = ((EditText) hasViews.internalFindViewById(R.id.messageInputForSpeak));
        micBackgroundActive = ((ImageView) hasViews.internalFindViewById(R.id.micBackgroundActive));
        micBackgroundInactive = ((ImageView) hasViews.internalFindViewById(R.id.micBackgroundInactive));
        micBackgroundRecording = ((ImageView) hasViews.internalFindViewById(R.id.micBackgroundRecording));
        micBackgroundRecordingBg = ((ImageView) hasViews.internalFindViewById(R.id.micBackgroundRecordingBg));
        sendButtonActive = ((ImageView) hasViews.internalFindViewById(R.id.sendButtonActive));
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recyclerView));
        helpOptionsRecyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.helpOptionsRecyclerView));
        sendButton = ((ConstraintLayout) hasViews.internalFindViewById(R.id.sendButton));
        chatWriteContainer = ((ConstraintLayout) hasViews.internalFindViewById(R.id.chatWriteContainer));
        micButton = ((ConstraintLayout) hasViews.internalFindViewById(R.id.micButton));
        progressBar = ((LinearLayout) hasViews.internalFindViewById(R.id.progressBar));
        seperatorLine3 = ((LinearLayout) hasViews.internalFindViewById(R.id.seperatorLine3));
        recyclerViewContainer = ((FrameLayout) hasViews.internalFindViewById(R.id.recyclerViewContainer));
        title = ((TextView) hasViews.internalFindViewById(R.id.title));
        currentGoalContainer = ((RelativeLayout) hasViews.internalFindViewById(R.id.currentGoalContainer));
        modelAnswerContainer = ((RelativeLayout) hasViews.internalFindViewById(R.id.modelAnswerContainer));
        currentGoalText1 = ((TextView) hasViews.internalFindViewById(R.id.currentGoalText1));
        currentGoalText2 = ((TextView) hasViews.internalFindViewById(R.id.currentGoalText2));
        currentGoalText3 = ((TextView) hasViews.internalFindViewById(R.id.currentGoalText3));
        currentGoalCheck1 = ((ImageView) hasViews.internalFindViewById(R.id.currentGoalCheck1));
        currentGoalCheck2 = ((ImageView) hasViews.internalFindViewById(R.id.currentGoalCheck2));
        currentGoalCheck3 = ((ImageView) hasViews.internalFindViewById(R.id.currentGoalCheck3));
        openIcon = ((ImageView) hasViews.internalFindViewById(R.id.openIcon));
        modelAnswerText = ((TextView) hasViews.internalFindViewById(R.id.modelAnswerText));
        currentGoalSummary = ((TextView) hasViews.internalFindViewById(R.id.currentGoalSummary));
        modelAnswerSlider = ((RelativeLayout) hasViews.internalFindViewById(R.id.modelAnswerSlider));
        modelAnswerHelpContainer = ((RelativeLayout) hasViews.internalFindViewById(R.id.modelAnswerHelpContainer));
        chatResultRoot = ((RelativeLayout) hasViews.internalFindViewById(R.id.chatResultRoot));
        chatRoot = ((RelativeLayout) hasViews.internalFindViewById(R.id.chatRoot));
        more = ((LinearLayout) hasViews.internalFindViewById(R.id.more));
        onBoardingCta = ((ChatHelpItemView) hasViews.internalFindViewById(R.id.onBoardingCta));
        audioToggle = ((ImageView) hasViews.internalFindViewById(R.id.audioToggle));
        currentGoalCoordinator = ((CoordinatorLayout) hasViews.internalFindViewById(R.id.currentGoalCoordinator));
        titleBar = ((RelativeLayout) hasViews.internalFindViewById(R.id.titleBar));
        micLoading = ((ConstraintLayout) hasViews.internalFindViewById(R.id.micLoading));
        inputClickTrap = ((FrameLayout) hasViews.internalFindViewById(R.id.inputClickTrap));
        tooltipContainer = ((FrameLayout) hasViews.internalFindViewById(R.id.tooltipContainer));
        introContainer = ((RelativeLayout) hasViews.internalFindViewById(R.id.introContainer));
        rightIconLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.rightIconLayout));
        chatBotCurrentGoals = ((TextView) hasViews.internalFindViewById(R.id.chatBotCurrentGoals));
        remainingTimeUntilBlockInTest = ((TextView) hasViews.internalFindViewById(R.id.remainingTimeUntilBlockInTest));
        // These three views are kept only as locals, since they are needed just to attach their
        // click listeners.
        View view_infoIconContainer = hasViews.internalFindViewById(R.id.infoIconContainer);
        View view_closeIcon = hasViews.internalFindViewById(R.id.closeIcon);
        View view_backButton = hasViews.internalFindViewById(R.id.backButton);
        // Each listener calls straight into a parent method, so these handlers run on the main
        // thread as ordinary view callbacks.
        if (audioToggle != null) {
            audioToggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ChatBotActivity_.this.audioToggleClick();
                }
            });
        }

        if (view_infoIconContainer != null) {
            view_infoIconContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ChatBotActivity_.this.onTestClick();
                }
            });
        }

        if (modelAnswerText != null) {
            modelAnswerText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ChatBotActivity_.this.showModelAnswers();
                }
            });
        }

        if (modelAnswerSlider != null) {
            modelAnswerSlider.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ChatBotActivity_.this.modelAnswerClickHandler();
                }
            });
        }

        if (currentGoalContainer != null) {
            currentGoalContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ChatBotActivity_.this.currentGoalContainerClickHandler();
                }
            });
        }

        // The root listener catches taps that reach the layout's background and routes them to
        // clickTrap.
        if (root != null) {
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ChatBotActivity_.this.clickTrap();
                }
            });
        }

        // Whether inputClickTrap is shown is changed through setInputClickTrapVisibility, which is
        // queued on the main thread.
        if (inputClickTrap != null) {
            inputClickTrap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ChatBotActivity_.this.onInputClickTrapClick();
                }
            });
        }

        if (sendButton != null) {
            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ChatBotActivity_.this.sendClicked();
                }
            });
        }

        if (view_closeIcon != null) {
            view_closeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ChatBotActivity_.this.closeHelpTexts();
                }
            });
        }

        if (view_backButton != null) {
            view_backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ChatBotActivity_.this.backPressed();
                }
            });
        }

        if (more != null) {
            more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ChatBotActivity_.this.moreClicked();
                }
            });
        }

        if (remainingTimeUntilBlockInTest != null) {
            remainingTimeUntilBlockInTest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ChatBotActivity_.this.onRemainingTimeClick();
                }
            });
        }

        // setupBase runs before init, and both run only after every field above is bound and every
        // listener is attached.
        setupBase();
        init();
    }

    /**
     * Runs on BackgroundExecutor, so the parent body must not touch views directly.
     * sendMessageNotifyUi below is the main-thread entry that takes a message and a
     * SpecialChatMessage.
     */
    @Override
    void sendMessage(final ChatThreadDTO thread, final ChatMessageDTO message, final SpecialChatMessage specialChatMessage) {
        BackgroundExecutor.Task task_ = new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ChatBotActivity_.super.sendMessage(thread, message, specialChatMessage);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        };
        BackgroundExecutor.execute(task_);
    }

    /**
     * The main-thread counterpart of sendMessage. Its arguments are captured as finals and applied
     * when the queued task runs.
     */
    @Override
    void sendMessageNotifyUi(final ChatMessageDTO model, final SpecialChatMessage specialChatMessage) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ChatBotActivity_.super.sendMessageNotifyUi(model, specialChatMessage);
            }
        }, 0L);
    }

    /**
     * All three setContentView overloads notify only after the parent has inflated, so
     * onViewChanged always sees the new view hierarchy.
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

    @Override
    public void setInputClickTrapVisibility(final boolean visible) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ChatBotActivity_.super.setInputClickTrapVisibility(visible);
            }
        }, 0L);
    }

    /**
     * Rereads the extras from the new intent. Keys the new intent lacks keep their current values,
     * and the saved-state values are not applied again.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    /**
     * Both setOption overloads, one for an int value and one for a String value, run on
     * BackgroundExecutor and forward the Retrofit callback unchanged.
     */
    @Override
    public void setOption(final String name, final int val, final Callback<OptionsDTO> callback) {
        BackgroundExecutor.Task task_ = new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ChatBotActivity_.super.setOption(name, val, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        };
        BackgroundExecutor.execute(task_);
    }

    @Override
    public void setOption(final String name, final String val, final Callback<OptionsDTO> callback) {
        BackgroundExecutor.Task task_ = new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ChatBotActivity_.super.setOption(name, val, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        };
        BackgroundExecutor.execute(task_);
    }

    @Override
    void setupAudioToggle(final boolean audioEnabled) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ChatBotActivity_.super.setupAudioToggle(audioEnabled);
            }
        }, 0L);
    }

    @Override
    void showEvaluationLoading() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ChatBotActivity_.super.showEvaluationLoading();
            }
        }, 0L);
    }

    /**
     * The duration and alpha are forwarded as given; no range check happens here.
     */
    @Override
    public void showFullScreenLoading(final int animationDuration, final float alpha) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ChatBotActivity_.super.showFullScreenLoading(animationDuration, alpha);
            }
        }, 0L);
    }

    @Override
    public void showNotification(final NotificationDTO notificationDTO) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ChatBotActivity_.super.showNotification(notificationDTO);
            }
        }, 0L);
    }

    @Override
    void showOnBoardingCta(final int text) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ChatBotActivity_.super.showOnBoardingCta(text);
            }
        }, 0L);
    }

    @Override
    public void showPushes() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ChatBotActivity_.super.showPushes();
            }
        }, 0L);
    }

    @Override
    protected void showResult(final LessonResultResponse lessonResult) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ChatBotActivity_.super.showResult(lessonResult);
            }
        }, 0L);
    }

    /**
     * Runs in the background, so starting an evaluation never blocks the caller's thread.
     */
    @Override
    void startEvaluation() {
        BackgroundExecutor.Task task_ = new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ChatBotActivity_.super.startEvaluation();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        };
        BackgroundExecutor.execute(task_);
    }

    /**
     * Recognition start and stop, and their UI counterparts, are all posted to the main thread
     * with no delay, so they run in the order they were posted.
     */
    @Override
    void startRecognition() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ChatBotActivity_.super.startRecognition();
            }
        }, 0L);
    }

    @Override
    void startRecognitionUi() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ChatBotActivity_.super.startRecognitionUi();
            }
        }, 0L);
    }

    @Override
    void stopRecognition() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ChatBotActivity_.super.stopRecognition();
            }
        }, 0L);
    }

    @Override
    void stopRecognitionUi() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ChatBotActivity_.super.stopRecognitionUi();
            }
        }, 0L);
    }

    /**
     * The main-thread counterpart of addMessageToThread, for a message already in the thread.
     */
    @Override
    public void updateMessageOnThread(final ChatMessageDTO chatMessage) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ChatBotActivity_.super.updateMessageOnThread(chatMessage);
            }
        }, 0L);
    }

    /**
     * A fluent builder in which each setter stores one extra under the key injectExtras_ reads and
     * returns the builder, so calls can be chained before startForResult.
     */
    public static class IntentBuilder_
            extends ActivityIntentBuilder<IntentBuilder_> {

        /**
         * At most one of these two is set, depending on which constructor ran. startForResult
         * checks the support fragment first.
         */
        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ChatBotActivity_.class);
        }

        /**
         * The fragment must already be attached, because its getActivity result becomes the
         * builder's context.
         */
        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ChatBotActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ChatBotActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * The int extras written by this and the following setters are read back with getInt in
         * injectExtras_.
         */
        public IntentBuilder_ notchHeight(int notchHeight) {
            return super.extra(NOTCH_HEIGHT_EXTRA, notchHeight);
        }

        public IntentBuilder_ chatPushId(int chatPushId) {
            return super.extra(CHAT_PUSH_ID_EXTRA, chatPushId);
        }

        public IntentBuilder_ pushNotificationId(int pushNotificationId) {
            return super.extra(PUSH_NOTIFICATION_ID_EXTRA, pushNotificationId);
        }

        public IntentBuilder_ sampleLessonLanguageCode(String sampleLessonLanguageCode) {
            return super.extra(SAMPLE_LESSON_LANGUAGE_CODE_EXTRA, sampleLessonLanguageCode);
        }

        public IntentBuilder_ sampleLessonId(int sampleLessonId) {
            return super.extra(SAMPLE_LESSON_ID_EXTRA, sampleLessonId);
        }

        public IntentBuilder_ notificationIdFromPush(int notificationIdFromPush) {
            return super.extra(NOTIFICATION_ID_FROM_PUSH_EXTRA, notificationIdFromPush);
        }

        /**
         * chatThread and lesson are stored as Serializable and cast back in injectExtras_.
         */
        public IntentBuilder_ chatThread(ChatThreadDTO chatThread) {
            return super.extra(CHAT_THREAD_EXTRA, chatThread);
        }

        public IntentBuilder_ lesson(LessonDTO lesson) {
            return super.extra(LESSON_EXTRA, lesson);
        }

        public IntentBuilder_ assignmentId(String assignmentId) {
            return super.extra(ASSIGNMENT_ID_EXTRA, assignmentId);
        }

        public IntentBuilder_ classCode(String classCode) {
            return super.extra(CLASS_CODE_EXTRA, classCode);
        }

        public IntentBuilder_ showClassMatesResults(boolean showClassMatesResults) {
            return super.extra(SHOW_CLASS_MATES_RESULTS_EXTRA, showClassMatesResults);
        }

        public IntentBuilder_ thematicId(int thematicId) {
            return super.extra(THEMATIC_ID_EXTRA, thematicId);
        }

        /**
         * Chooses the launcher by priority: the support fragment, then the platform fragment, then
         * an Activity context, then any other context.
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
                        // A non-Activity context cannot receive a result, so the request code is
                        // dropped and the activity is started normally.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // Returned so that callers can chain a follow-up, such as a transition animation, on
            // the same context.
            return new PostActivityStarter(context);
        }

    }

}
