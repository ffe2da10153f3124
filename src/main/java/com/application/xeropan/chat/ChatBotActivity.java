package com.application.xeropan.chat;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.speech.RecognitionService;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.StringRes;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.androidadvance.topsnackbar.TSnackbar;
import com.application.xeropan.BaseContentActivity;
import com.application.xeropan.ContentActivity_;
import com.application.xeropan.R;
import com.application.xeropan.adapters.RecognitionListenerAdapter;
import com.application.xeropan.chat.adapter.ChatHelpTextAdapter;
import com.application.xeropan.chat.adapter.NewChatMessageAdapter;
import com.application.xeropan.chat.model.ChatBotManager;
import com.application.xeropan.chat.model.ChatBotSpeed;
import com.application.xeropan.chat.model.ChatHelpTextModel;
import com.application.xeropan.chat.model.ChatMessage;
import com.application.xeropan.chat.model.ChatMessageDTO;
import com.application.xeropan.chat.model.ChatMessageForm;
import com.application.xeropan.chat.model.ChatMessageStatus;
import com.application.xeropan.chat.model.ChatThreadDTO;
import com.application.xeropan.chat.model.CloseMessage;
import com.application.xeropan.chat.model.PendingMessage;
import com.application.xeropan.chat.net.CereTTSWebServerService;
import com.application.xeropan.chat.net.ChatWebServerService;
import com.application.xeropan.chat.presenter.ChatPresenter;
import com.application.xeropan.chat.presenter.SoftKeyboardStateWatcher;
import com.application.xeropan.chat.view.ChatHelpItemView;
import com.application.xeropan.core.EffectManager;
import com.application.xeropan.core.ServiceBus;
import com.application.xeropan.core.XActivity;
import com.application.xeropan.core.XAudioManager;
import com.application.xeropan.core.event.ChatBotCTAEvent;
import com.application.xeropan.core.event.NewChatBotMessageEvent;
import com.application.xeropan.core.event.OpenImageInChatEvent;
import com.application.xeropan.core.event.ProSubscriptionEvent;
import com.application.xeropan.core.event.SelectModelAnswerEvent;
import com.application.xeropan.core.event.SpeakEvent;
import com.application.xeropan.core.event.TerminateSelectionEvent;
import com.application.xeropan.core.event.TimerClickEvent;
import com.application.xeropan.core.event.TranslationEvent;
import com.application.xeropan.fragments.ChatImagePreviewFragment;
import com.application.xeropan.fragments.ChatImagePreviewFragment_;
import com.application.xeropan.fragments.LessonIntroFragment;
import com.application.xeropan.fragments.LessonIntroFragment_;
import com.application.xeropan.fragments.UxProfileLoginFragment;
import com.application.xeropan.fragments.evaluation.BaseEvaluationFragment;
import com.application.xeropan.fragments.evaluation.ChatBotEvaluationFragment;
import com.application.xeropan.fragments.evaluation.ChatBotEvaluationFragment_;
import com.application.xeropan.fragments.evaluation.SampleLessonEvaluationFragment;
import com.application.xeropan.fragments.evaluation.SampleLessonEvaluationFragment_;
import com.application.xeropan.interfaces.ContentController;
import com.application.xeropan.models.EvaluateLessonVM;
import com.application.xeropan.models.LearnedWordsVM;
import com.application.xeropan.models.LessonSkillsVM;
import com.application.xeropan.models.PositionInfo;
import com.application.xeropan.models.SkillRateVM;
import com.application.xeropan.models.dto.AssetDTO;
import com.application.xeropan.models.dto.ChatBotDTO;
import com.application.xeropan.models.dto.ChatBotGoalDTO;
import com.application.xeropan.models.dto.ChatBotVoice;
import com.application.xeropan.models.dto.LessonDTO;
import com.application.xeropan.models.dto.LessonFriendsDTO;
import com.application.xeropan.models.dto.NotificationDTO;
import com.application.xeropan.models.dto.SkillPointDTO;
import com.application.xeropan.models.dto.UserDTO;
import com.application.xeropan.models.enums.AssetType;
import com.application.xeropan.models.enums.LessonIntroType;
import com.application.xeropan.models.enums.LessonType;
import com.application.xeropan.models.enums.NotificationType;
import com.application.xeropan.models.enums.SubscriptionState;
import com.application.xeropan.models.responses.LessonResultResponse;
import com.application.xeropan.models.tests.LessonResult;
import com.application.xeropan.modules.tooltip.TooltipManager;
import com.application.xeropan.modules.tooltip.TooltipType;
import com.application.xeropan.net.AnalyticsManager;
import com.application.xeropan.net.AnalyticsManager_;
import com.application.xeropan.presentation.SimpleSuccessCallback;
import com.application.xeropan.shop.logic.ShopProvider;
import com.application.xeropan.tests.LessonTimer;
import com.application.xeropan.tests.LessonTimer_;
import com.application.xeropan.tts.TextToSpeechManger;
import com.application.xeropan.tts.android.AndroidTTS;
import com.application.xeropan.tts.android.AndroidTTSAdapter;
import com.application.xeropan.tts.android.AndroidVoice;
import com.application.xeropan.tts.gcp.AudioConfig;
import com.application.xeropan.tts.gcp.EAudioEncoding;
import com.application.xeropan.tts.gcp.GCPTTS;
import com.application.xeropan.tts.gcp.GCPTTSAdapter;
import com.application.xeropan.tts.gcp.GCPVoice;
import com.application.xeropan.utils.AnimationHelper;
import com.application.xeropan.utils.DialogErrorMessageAdapter;
import com.application.xeropan.utils.DialogMessage;
import com.application.xeropan.utils.ProPopUpFactory;
import com.application.xeropan.utils.RunTask;
import com.application.xeropan.utils.SimplePopupHelper;
import com.application.xeropan.utils.UXDialogManager;
import com.application.xeropan.utils.UiUtils;
import com.application.xeropan.utils.volume.AudioVolumeObserver;
import com.application.xeropan.utils.volume.OnAudioVolumeChangedListener;
import com.application.xeropan.ux.dropdown.DropDownHelper_;
import com.application.xeropan.ux.dropdown.model.DropDownModel;
import com.application.xeropan.views.ButtonView;
import com.kochava.base.Tracker;
import com.badoo.mobile.util.WeakHandler;
import com.github.pwittchen.reactivenetwork.library.rx2.ReactiveNetwork;
import com.github.pwittchen.reactivenetwork.library.rx2.internet.observing.InternetObservingSettings;
import com.github.pwittchen.reactivenetwork.library.rx2.internet.observing.strategy.WalledGardenInternetObservingStrategy;
import com.vdurmont.emoji.EmojiParser;
import androidx.core.content.ContextCompat;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import org.jdeferred.Deferred;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EActivity(R.layout.fragment_chat_xeropan)
public class ChatBotActivity extends BaseContentActivity implements ChatPresenter, ChatBotManager.ChatbotController, ContentController, OnAudioVolumeChangedListener {

    private static final boolean DEBUG_BUILD = false;

    /**
     * Records how the current text in messageInput came about. sendClicked reads it: typed text
     * (FREE_TEXT or HELP_TEXT) gets its '<' escaped and bumps manualInputCounter, while SPEECH
     * text is sent as is and resets that counter.
     */
    public static enum InputMode {
        FREE_TEXT, HELP_TEXT, SPEECH, HELP_OBLIGATORY
    }

    public static enum HelpMode {
        HELP, RESET
    }

    /**
     * Control messages sent to the bot as ordinary text: the key is the message body. The enum
     * value travels with the request, so the reply handler can tell a reset reply from a help
     * reply and skip rebinding the buttons for help.
     */
    public static enum SpecialChatMessage {
        SYSTEM_RESET("system reset"),
        HELP("helpuiinput");

        protected String key;

        SpecialChatMessage(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }

    /**
     * Reset to FREE_TEXT by hideHelpTextsAndSetup, switched to HELP_TEXT when help chips appear
     * and to SPEECH when recognition fills the input.
     */
    protected InputMode inputMode = InputMode.FREE_TEXT;
    /**
     * Set by showModelAnswers when help is requested and cleared again whenever the help chips are
     * hidden and set up.
     */
    protected boolean isHelpClicked = false;

    /**
     * Restored on recreation and replaced by the full copy from getFullLesson or by the fetched
     * sample lesson. Past bind's null check, most of the class assumes both it and its chatbot
     * exist.
     */
    @Extra
    @InstanceState
    LessonDTO lesson;

    /**
     * When non-null, startEvaluation attaches the class code, the assignment id and the solution
     * time, and a successful evaluation goes through getOpenAssignments instead of showResult.
     */
    @Extra
    @InstanceState
    String assignmentId;

    @Extra
    @InstanceState
    String classCode;

    /**
     * Passed straight into the evaluation fragment's bind.
     */
    @Extra
    @InstanceState
    boolean showClassMatesResults;

    @ViewById
    RelativeLayout modelAnswerContainer;

    @ViewById
    RelativeLayout introContainer;
    /**
     * Non-null only while the intro screen is shown; the leave handlers check it to finish
     * directly instead of starting an evaluation.
     */
    LessonIntroFragment introFragment;

    @ViewById
    RelativeLayout modelAnswerHelpContainer;

    @Bean
    CereTTSWebServerService ttsWebServerService;

    /**
     * Laid out in reverse, so adapter position 0 is the newest message at the bottom of the
     * screen.
     */
    protected LinearLayoutManager layoutManager;
    protected ChatHelpTextAdapter chatHelpAdapter;
    /**
     * Rebuilt in bind from the signed-in user and the chatbot partner; its two user ids decide the
     * sender and receiver of every message created here.
     */
    @Extra
    ChatThreadDTO chatThread;

    /**
     * -1 means no theme; startEvaluation attaches the id to the result only when it differs from
     * -1.
     */
    @Extra
    int thematicId = -1;

    /**
     * When true, the next bot reply is consumed without being displayed, and sendMessageNotifyUi
     * clears the flag.
     */
    protected boolean firstMessage = false;

    /**
     * Stops a second tooltip from opening over a visible one; showTooltip sets it and
     * onTooltipClose clears it.
     */
    private boolean tooltipOnScreen;

    @ViewById
    CoordinatorLayout currentGoalCoordinator;

    @ViewById
    FrameLayout tooltipContainer;

    @ViewById
    RelativeLayout chatResultRoot;

    @ViewById
    RelativeLayout chatRoot;

    @ViewById
    TextView title;
    @ViewById
    ConstraintLayout chatWriteContainer;

    @ViewById
    RecyclerView helpOptionsRecyclerView;

    @ViewById
    FrameLayout recyclerViewContainer;

    @ViewById
    TextView chatBotCurrentGoals;

    @ViewById
    RelativeLayout currentGoalContainer;

    @ViewById
    RecyclerView recyclerView;

    @ViewById
    LinearLayout progressBar;

    @ViewById
    ImageView openIcon, audioToggle;

    @ViewById
    RelativeLayout modelAnswerSlider;

    @ViewById
    ChatHelpItemView onBoardingCta;

    @ViewById
    LinearLayout rightIconLayout;

    @Bean
    TooltipManager tooltipManager;

    @ViewById
    TextView currentGoalText1, currentGoalText2, currentGoalText3, currentGoalSummary;

    @ViewById
    ImageView currentGoalCheck1, currentGoalCheck2, currentGoalCheck3;

    @ViewById
    TextView modelAnswerText;

    @ViewById
    FrameLayout inputClickTrap;

    @ViewById
    EditText messageInput, messageInputForSpeak;

    @ViewById
    ConstraintLayout sendButton, micButton, micLoading;

    @ViewById
    ImageView sendButtonActive, micBackgroundInactive, micBackgroundActive, micBackgroundRecording, micBackgroundRecordingBg;

    /**
     * Removed first by onBackPressed, before any other back handling.
     */
    protected ChatImagePreviewFragment imagePreviewFragment;

    /**
     * Null until showResult stores the server result; non-null means the lesson is over, which
     * silences speak and changes what back does.
     */
    private LessonResultResponse evaluatedLessonResult;

    /**
     * Created once in showEvaluationLoading, as the sample or the regular variant, and later
     * checked with instanceof before binding results.
     */
    BaseEvaluationFragment evaluationFragment;

    @ViewById
    RelativeLayout shopContainer;

    @ViewById
    LinearLayout seperatorLine3;

    @ViewById
    RelativeLayout titleBar;

    @ViewById
    LinearLayout more;

    /**
     * Captured in evaluateLesson before the server updates the user, so showResult can pair each
     * skill gain with its value from before the lesson.
     */
    private SkillPointDTO userSkillsBeforeEvaluation;

    /**
     * Remembers the last emotion shown so the emotion image is prepended only when the bot's
     * emotion changes.
     */
    protected String lastEmotion = null;

    @ViewById
    ConstraintLayout root;

    @Bean
    ChatBotManager chatBotManager;

    @Bean
    ChatWebServerService chatWebServerService;

    protected NewChatMessageAdapter adapter;
    /**
     * The grouped bot reply built in sendMessageNotifyUi; getCompletionDelay sums the typing times
     * of its bubbles.
     */
    protected ChatMessageDTO currentChatMessage;
    /**
     * The last reply that carried help texts; getHelpTexts shows it again instead of asking the
     * bot.
     */
    protected ChatMessageDTO lastHelpMessage;
    protected List<PendingMessage> pendingMessages = new ArrayList<>();

    /**
     * Tracks whether the goal panel is expanded; currentGoalContainerClicked flips it at the start
     * of each animation.
     */
    boolean isCurrentGoalOpened = false;

    /**
     * Starts true; bind sets it false and slides the panel off screen on a first visit, so the
     * onboarding's modelAnswerClicked slides it back in.
     */
    boolean isModelAnswerOpened = true;

    View.OnClickListener micClickListener;

    SimplePopupHelper simplePopupHelper;

    protected boolean softKeyboardOpened;

    /**
     * Full height of the goal panel measured once on the first layout; the panel is then collapsed
     * to _32sdp, and expanding animates back to this value.
     */
    private int currentGoalContainerHeight = 0;
    /**
     * Every send counts; once four or more have been sent, the speed tooltip may appear after the
     * next reply.
     */
    private int inputCounter;
    /**
     * Counts typed sends in a row, since a spoken send resets it to 0; at two or more the
     * voice-recorder tooltip may appear.
     */
    private int manualInputCounter;
    private boolean lessonTimerInitialized;

    private static final int ANIM_TIME = 300;
    private static final int QUICK_ANIM_TIME = 200;
    private static final int SLOW_ANIM_TIME = 800;
    private static final String DEFAULT_TTS_LANG = "en-US";
    /**
     * Share of the screen width the model-answer slider moves left when closed: on a 1080 px wide
     * screen it sits at -842.4 px.
     */
    private static final float MODEL_ANSWER_X_OFFSET_PERCENT = .78f;
    private static final int IMAGE_LOADED_DELAY = 0;
    private static final float ACHIVED_GOAL_ALPHA = 0.4f;
    /**
     * Milliseconds of typing time per character for onboarding and local bubbles: a 50-character
     * line takes 1500 ms.
     */
    private static final int ONBOARDING_CHARACTER_WRITE_SPEED = 30;
    /**
     * Milliseconds of typing time per character of a bot bubble: a 25-character line gets 1000 ms,
     * which also delays speech and the closing card.
     */
    private static final int BOT_CHARACTER_WRITE_SPEED = 40;
    /**
     * Delay between revealing the goals during onboarding and showing the first onboarding button.
     */
    private static final int ONBOARDING_SHOW_GOALS = 1800;

    /**
     * Delay before the second onboarding phase scrolls to the newest message.
     */
    private static final int ONBOARDING_SHOW_HELPS = 3000;

    private static final String NOTIFICATIONS_DISABLED_ICON = "notifications_disabled_icon";

    private static final String TAG = "TTS_";

    /**
     * Only one engine drives speech at a time: initTTS builds the one matching the chatbot's voice
     * and wraps it in mTextToSpeechManger, through which speak, stop, pause and resume go.
     */
    private GCPTTS mGCPTTS;
    private AndroidTTS mAndroidTTS;
    private TextToSpeechManger mTextToSpeechManger;
    private AudioVolumeObserver mAudioVolumeObserver;
    /**
     * Whether the user may send now; it feeds the clickable flag of bindSendButton and gates
     * showModelAnswers.
     */
    private boolean isEnabled = true;
    /**
     * False until the connectivity stream's first value arrives, which only reports the initial
     * state.
     */
    private boolean isNetworkingReady = false;

    public boolean isConnectedToInternet;

    /**
     * False during the onboarding script, blocking the menu, goal panel and model-answer taps
     * until startChat.
     */
    private boolean userInteractionEnabled = true;
    private boolean isMenuOpened = false;
    /**
     * Source of ordering stamps: now() returns 1, 2, 3 and so on, so messages order by creation,
     * not by clock time.
     */
    private int timeCounter = 1;

    /**
     * The platform engine, kept apart from mTextToSpeechManger; it is set to English on init and
     * stopped or shut down on reset, speed change, evaluation and destroy.
     */
    protected TextToSpeech textToSpeech;

    SpeechRecognizer speechRecognizer;
    /**
     * True from startListening until stopRecognitionUi; meanwhile speak does nothing and the
     * GCPTTS integration reports audio as disabled.
     */
    private boolean isSRRecording = false;
    /**
     * Set when a reply line is judged to complete progression and all goals at once; it then skips
     * the separate stars card and makes addEndCloseMessage post the combined card.
     */
    private boolean isCompletionAndAllEarningsWillHappen = false;
    /**
     * Mirrors the lifecycle: set in onPause, cleared in onResume, and read by the GCPTTS audio
     * check.
     */
    private boolean isPaused = false;
    /**
     * Keeps the pulse animation to one start per listening session; cleared in stopRecognitionUi.
     */
    private boolean isSRPulsing = false;
    private static final int REQUEST_MICROPHONE = 101;

    /**
     * Runs once views are bound. A regular lesson whose intro was never shown gets the intro
     * fragment, and bind runs later from removeIntroScreen; a regular lesson otherwise binds at
     * once; a lesson with a sampleLessonId other than -1 is fetched first and binds in the
     * callback.
     */
    @AfterViews
    void init() {
        // Must exist before bind reaches startChatAndRevealGoals, which posts to it.
        weakHandler = new WeakHandler();
        simplePopupHelper = new SimplePopupHelper();
        // Registers with the event bus so the @Subscribe methods below receive CTA, translation,
        // speak, image and timer events.
        ServiceBus.register(this);
        setStatusBarColor(R.color.white);

        if (lesson != null) {
            title.setText(lesson.getName());
        }

        if (sampleLessonId == -1) {
            if (!lessonSettingsManager.isTeachbotLessonIntroShown()) {
                showIntroScreen();
            } else {
                bind();
            }
        } else {
            if (isSampleLesson()) {
                // onCreate already showed the loading overlay for sample lessons; both callbacks
                // hide it again.
                sampleTestWebServerService.getSampleLesson(sampleLessonId, new Callback<LessonDTO>() {
                    @Override
                    public void success(LessonDTO lesson, Response response) {
                        if (lesson != null) {
                            // The fetched lesson is flagged as a sample before it replaces the
                            // field.
                            lesson.setSampleLesson(true);
                            ChatBotActivity.this.lesson = lesson;
                            title.setText(ChatBotActivity.this.lesson.getName());
                            chatBotCurrentGoals.setText(getResources().getString(R.string.ChatActivity_currentGoals));
                            messageInput.setHint(getResources().getString(R.string.ChatFragment_write_hint));

                            getExpressionLesson(ChatBotActivity.this.lesson.getExpressionLessonId());
                        }
                        // bind runs even when no lesson came back; bind then shows its own
                        // retryable error.
                        bind();
                        hideXLoading();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        String errorMessage = "";
                        if (error != null && error.getCause() != null) {
                            errorMessage = error.getCause().toString();
                        }
                        // Keeps this callback so Retry can issue the same request again, with the
                        // loading overlay shown anew.
                        final Callback<LessonDTO> lessonCallback = this;
                        handleError(new DialogMessage(errorMessage, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
                            @Override
                            public void onRetry() {
                                if (!isFinishing()) {
                                    showXLoading(0);
                                    sampleTestWebServerService.getSampleLesson(sampleLessonId, lessonCallback);
                                }
                            }
                        }));
                        hideXLoading();
                    }
                });
            }
        }
        // Hides the soft keyboard whenever the message field loses focus.
        MyFocusChangeListener onFocusChangeListener = new MyFocusChangeListener();
        messageInput.setOnFocusChangeListener(onFocusChangeListener);
    }

    /**
     * Picks the engine from the chatbot's voice: a system voice uses AndroidTTS, anything else
     * uses GCPTTS. The GCPTTS failure listener swaps in a fresh AndroidTTS and speaks the failed
     * text with it, so later speech stays on the system engine.
     */
    void initTTS() {
        if (lesson.getChatbot() != null && lesson.getChatbot().getVoice().isSystemVoice()) {
            mAndroidTTS = new AndroidTTS(this);
            mAndroidTTS.addSpeakListener(new AndroidTTS.ISpeakListener() {
                @Override
                public void onSuccess(String utteranceID) {
                    Log.i(TAG, utteranceID);
                }

                @Override
                public void onFailure(String utteranceID) {
                    Log.e(TAG, "speak fail : " + utteranceID);
                }
            });
            mTextToSpeechManger = loadAndroidTTS();
        } else {
            mGCPTTS = new GCPTTS(new GCPTTS.TTTSIntegration() {
                @Override
                public XAudioManager getAudioManager() {
                    return audioManager;
                }

                @Override
                public boolean isAudioEnabled() {
                    // GCPTTS asks this before playing: sound must be on, no recognition running
                    // and the activity not paused.
                    return isVoiceEnabled() && !isSRRecording && !isPaused;
                }
            });

            mGCPTTS.addSpeakListener(new GCPTTS.ISpeakListener() {
                @Override
                public void onSuccess(String utteranceID) {
                    Log.i(TAG, utteranceID);
                }

                @Override
                public void onFailure(String utteranceID, String text) {
                    Log.e(TAG, "google speak fail : " + utteranceID);
                    // Falls back to the system voice when the cloud voice fails.
                    if (mAndroidTTS != null) {
                        // An earlier AndroidTTS is exited before a new one is built, so each
                        // fallback leaves a single system engine in use.
                        mAndroidTTS.exit();
                    }
                    mAndroidTTS = new AndroidTTS(ChatBotActivity.this);
                    mTextToSpeechManger = loadAndroidTTS();
                    if (mTextToSpeechManger != null) {
                        mTextToSpeechManger.speak(text);
                    }
                }
            });
            mTextToSpeechManger = loadGCPTTS();
        }
    }

    /**
     * Sets the system engine to English at pitch 1.0 and rate 1.0 and wraps it; returns null when
     * no AndroidTTS exists. Unlike the GCPTTS path, the chosen bot speed is not applied here.
     */
    private TextToSpeechManger loadAndroidTTS() {
        if (mAndroidTTS == null) {
            return null;
        }

        AndroidVoice androidVoice = new AndroidVoice.Builder()
                .addLanguage(Locale.ENGLISH)
                .addPitch(1.0f)
                .addSpeakingRate(1.0f)
                .build();

        mAndroidTTS.setAndroidVoice(androidVoice);

        AndroidTTSAdapter androidTTSAdapter = new AndroidTTSAdapter(mAndroidTTS);
        TextToSpeechManger manager = new TextToSpeechManger(androidTTSAdapter);
        return manager;
    }

    /**
     * Builds the voice name as language code plus the voice's suffix, swapping FEMALE_1 for
     * FEMALE_EN_US_1 when the language is en-US, and returns null when there is no GCPTTS or no
     * chatbot.
     */
    private TextToSpeechManger loadGCPTTS() {
        if (mGCPTTS == null || lesson.getChatbot() == null) {
            return null;
        }
        // A chatbot without a language code falls back to en-US.
        String langCode = lesson.getChatbot().getLangCode() == null ? DEFAULT_TTS_LANG : lesson.getChatbot().getLangCode();
        String voiceName;
        if (langCode.equals(DEFAULT_TTS_LANG) && lesson.getChatbot().getVoice() == ChatBotVoice.FEMALE_1) {
            voiceName = langCode + "-" + ChatBotVoice.FEMALE_EN_US_1.getVoice();
        } else {
            voiceName = langCode + "-" + lesson.getChatbot().getVoice().getVoice();
        }
        // Reads the bot speed, which bind may have overridden just before initTTS, so the override
        // must be set first.
        int speakRate = chatBotManager.getChatBotSpeakSpeed().getSpeakRate();
        Log.d("SPEAKBOT", chatBotManager.getChatBotSpeakSpeed().name());
        float pitch = lesson.getChatbot().getPitch();
        GCPVoice gcpVoice = new GCPVoice(langCode, voiceName);

        // Speaking rate is (speakRate + 25) / 100: a speed with speakRate 75 gives 1.0, one with
        // 50 gives 0.75.
        AudioConfig audioConfig = new AudioConfig.Builder()
                .addAudioEncoding(EAudioEncoding.MP3)
                .addSpeakingRate((speakRate + 25) / 100.0f)
                .addPitch(pitch)
                .build();

        mGCPTTS.setGCPVoice(gcpVoice);
        mGCPTTS.setAudioConfig(audioConfig);

        GCPTTSAdapter gcpttsAdapter = new GCPTTSAdapter(mGCPTTS);
        TextToSpeechManger manager = new TextToSpeechManger(gcpttsAdapter);
        return manager;
    }

    /**
     * Builds the chat screen; init, removeIntroScreen and the error retry call it. Without a
     * lesson or chatbot it only shows a retryable error. Order matters: chatBotManager.init and
     * the speed override precede initTTS because loadGCPTTS reads the speed, and chatThread must
     * exist before the onboarding or the goal reveal creates messages.
     */
    private void bind() {
        if (lesson == null || lesson.getChatbot() == null) {
            handleError(new DialogMessage(getResources().getString(R.string.chat_bot_empty_error), DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
                @Override
                public void onRetry() {
                    if (!isFinishing()) {
                        bind();
                    }
                }
            }));
            return;
        }

        currentGoalContainer.setVisibility(View.VISIBLE);
        rightIconLayout.setVisibility(View.VISIBLE);
        chatBotManager.init(lesson.getLevel(), lesson, this);

        if (lessonSettingsManager.getChatbotSpeedOverride() != null) {
            chatBotManager.setChatBotSpeakSpeed(lessonSettingsManager.getChatbotSpeedOverride());
        }

        initTTS();
        // On a first visit the slider starts closed and off screen, so the onboarding's
        // modelAnswerClicked opens it.
        if (isFirstVisit()) {
            isModelAnswerOpened = false;
            modelAnswerSlider.setTranslationX(-UiUtils.getWidth(this) * MODEL_ANSWER_X_OFFSET_PERCENT);
        }
        ArrayList<ChatMessage> chatMessages = new ArrayList<>();

        // With nobody signed in, a placeholder user with id 1 stands in for the learner.
        chatThread = new ChatThreadDTO(app.getCurrentUser() != null ? app.getCurrentUser() : new UserDTO(1, "", null),
                new UserDTO(1, lesson.getChatbot().getPartner(), null),
                lesson.getChatbot(),
                chatMessages);

        adapter = new NewChatMessageAdapter(chatThread);

        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        // Reverse layout puts position 0 at the bottom, which is why messages are inserted at
        // index 0 and scrolling aims at position 0.
        layoutManager.setReverseLayout(true);
        layoutManager.setStackFromEnd(false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        // Keeps no recycled views for view type 1, so each row of that type is inflated fresh.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(1, 0);

        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // Scrolls to the newest message only when the list's bottom edge moves up (bottom <
        // oldBottom), as when the keyboard opens; growth does not scroll.
        recyclerView.addOnLayoutChangeListener(this::onRecyclerViewLayoutChange);

        // Enter on key-down sends the message and consumes the key, so no newline is inserted.
        messageInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        sendClicked();
                        return true;
                    }
                }
                return false;
            }
        });

        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Every edit swaps between mic and send buttons, since bindSendButton shows send
                // only for non-empty text, and hides the help chips.
                bindButtons();
                hideHelpTexts();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        bindButtons();

        // Platform engine start-up is asynchronous; onTextToSpeechInit sets English once it
        // reports success.
        textToSpeech = new TextToSpeech(getApplicationContext(), this::onTextToSpeechInit);

        new SoftKeyboardStateWatcher(chatRoot).addSoftKeyboardStateListener(new SoftKeyboardStateWatcher.SoftKeyboardStateListener() {
            @Override
            public void onSoftKeyboardOpened(int keyboardSize) {
                // Opening the keyboard also collapses the goal panel if open, so the panel and
                // keyboard never share the screen.
                softKeyboardOpened = true;
                scrollToDown();
                if (isCurrentGoalOpened) {
                    currentGoalContainerClicked();
                }
            }

            @Override
            public void onSoftKeyboardClosed() {
                softKeyboardOpened = false;
                if (messageInput != null) {
                    messageInput.clearFocus();
                    scrollToDown();
                }
            }
        });

        // Watches the chatbot endpoint's host so losing the connection shows the offline bar.
        setUpNetworkConnectivityChecker(lesson.getChatbot());


        // A first visit plays the scripted onboarding; later visits flash the goals and then start
        // the chat.
        if (isFirstVisit()) {
            startIntroFlow();
        } else {
            startChatAndRevealGoals();
        }

        setupAudioToggle(lessonSettingsManager.isLessonSoundsEnabled());

        // Kept in a field so bindSendButton can attach it to or detach it from the mic views as
        // input is enabled or disabled.
        micClickListener = this::onMicClicked;
        initSR();
        setupCurrentGoal(lesson.getChatbot().getGoals());

        // The listener removes itself, so it runs only on the first layout: it records the full
        // panel height, then shrinks the panel to _32sdp until expanded.
        currentGoalContainer.getViewTreeObserver().
                addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        XActivity.removeOnGlobalLayoutListener(currentGoalContainer, this);
                        currentGoalContainerHeight = currentGoalContainer.getMeasuredHeight();
                        currentGoalContainer.getLayoutParams().height = Math.round(getResources().getDimension(R.dimen._32sdp));
                        currentGoalContainer.requestLayout();
                    }
                });


        if (!isFirstVisit()) {
            AnimationHelper.alphaFadeInAnimation(modelAnswerText, 200);
        }
        modelAnswerText.setText(Html.fromHtml(getResources().getString(R.string.ChatFragment_modelAnswerText)));

        statusBarColorCallback = this::onStatusBarColorRequested;

        // Checks for a pending tooltip 800 ms after binding, once the layout has settled.
        new WeakHandler().postDelayed(this::showTooltipIfNeeded, 800L);

        // Start point for getLessonSolutionTime, which reports whole seconds since this moment.
        lessonStartTime = System.currentTimeMillis();
        // When a lesson time limit applies, the remaining time is shown now, but counting starts
        // only in startChat.
        if (lessonTimerAvailable()) {
            if (lessonTimer == null) {
                lessonTimer = LessonTimer_.getInstance_(this);
            }
            remainingTimeUntilBlockInTest.setVisibility(View.VISIBLE);
            remainingTimeUntilBlockInTest.setText(lessonTimer.getFormattedAvailableTime());
        }
    }

    /**
     * Polls the chatbot endpoint's host every 7000 ms, starting immediately, with a walled-garden
     * check on the io scheduler; results arrive on the main thread, and onDestroy disposes the
     * subscription.
     */
    private void setUpNetworkConnectivityChecker(ChatBotDTO chatBot) {
        InternetObservingSettings.Builder settingsBuilder = InternetObservingSettings.builder();
        settingsBuilder.initialInterval(0);
        settingsBuilder.interval(7000);
        settingsBuilder.host(chatBot.getEndpoint());
        settingsBuilder.strategy(new WalledGardenInternetObservingStrategy());
        connectivityChecker = ReactiveNetwork.observeInternetConnectivity(settingsBuilder.build()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(this::onNetworkConnectivityChanged);
    }

    private io.reactivex.disposables.Disposable connectivityChecker;

    public void onNetworkConnectivityChanged(Boolean isConnected) throws Exception {
        // The first emission only reports the initial state.
        if (isNetworkingReady) {
            bindAccordingToNetworkState(isConnected);
        }
        // Set after the check, so exactly the first value is swallowed: a stream of true, false,
        // true shows nothing, then the offline bar, then the reconnected bar.
        isNetworkingReady = true;
    }

    /**
     * Only a rise of the bottom edge (bottom smaller than oldBottom) scrolls; other layout changes
     * are ignored.
     */
    public void onRecyclerViewLayoutChange(View view, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (bottom < oldBottom) {
            scrollToDown();
        }
    }

    public void onStatusBarColorRequested(int colorId) {
        setStatusBarColor(colorId);
    }

    /**
     * Binds the recognizer to one named recognition service component instead of the system
     * default, then installs the listener that drives the mic UI; it is rebuilt from scratch when
     * that service reports busy.
     */
    private void initSR() {
        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this, ComponentName.unflattenFromString("com.google.android.googlequicksearchbox/com.google.android.voicesearch.serviceapi.GoogleRecognitionService"));
        speechRecognizer.setRecognitionListener(new RecognitionListenerAdapter() {

            // Posted 300 ms after results so the field regains focus once recognition teardown is
            // done.
            public void requestInputFocus() {
                messageInput.requestFocus();
            }

            @Override
            public void onBeginningOfSpeech() {
                Log.d(TAG, "Speech begins");
                app.remoteLog("SR", "Speech begins");
                messageInputForSpeak.setText(getResources().getString(R.string.ChatBotActivity_ListeningNow));
            }

            @Override
            public void onEndOfSpeech() {
                Log.d(TAG, "End of speech");
                app.remoteLog("SR", "End of speech");
                super.onEndOfSpeech();
            }

            @Override
            public void onError(int i) {

                Log.d(TAG, "Speech error " + i);


                // Audio and permission errors open a popup that leads to the recognition service
                // app's settings page.
                if (i == SpeechRecognizer.ERROR_AUDIO || i == SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS) {
                    showAudioErrorPopup();
                }

                // Any error except busy ends the listening UI. A busy service instead cancels and
                // destroys the recognizer, builds a new one and starts listening again.
                if (i != SpeechRecognizer.ERROR_RECOGNIZER_BUSY) {
                    app.remoteLog("SR", "Speech error " + i);
                    stopRecognitionUi();
                } else {

                    app.remoteLog("SR", "Speech error " + i + " (busy)");
                    speechRecognizer.cancel();
                    speechRecognizer.destroy();

                    initSR();
                    startRecognition();
                }

                super.onError(i);
            }

            @Override
            public void onPartialResults(Bundle bundle) {
                Log.d(TAG, bundle.toString());
                app.remoteLog("SR", "partial results " + bundle.toString());
                super.onPartialResults(bundle);
            }

            @Override
            public void onResults(Bundle results) {
                // The first entry is the recognizer's best guess; with no matches, the field keeps
                // its old text.
                ArrayList<String> matches = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                if (matches != null && matches.size() > 0) {
                    messageInput.setText(matches.get(0));
                }
                // Marks the text as spoken, so sendClicked sends it unescaped and resets
                // manualInputCounter.
                inputMode = InputMode.SPEECH;
                messageInput.setSelection(messageInput.getText().length());
                messageInput.postDelayed(this::requestInputFocus, 300);
                stopRecognition();
                app.remoteLog("SR", "OK " + results.toString());

            }

            @Override
            public void onRmsChanged(float rmsdB) {
                app.remoteLog("SR", rmsdB + "dB");
                // On API 29 and above (SDK_INT > 28) the pulse starts only while the speech hint
                // field is visible; below that, any positive level starts it. isSRPulsing keeps it
                // to one start per session.
                if (Build.VERSION.SDK_INT > 28) {
                    if (rmsdB > 0 && !isSRPulsing && messageInputForSpeak.getVisibility() != View.INVISIBLE) {
                        startRecognitionUi();
                    }
                } else {
                    if (rmsdB > 0 && !isSRPulsing) {
                        startRecognitionUi();
                    }
                }

                super.onRmsChanged(rmsdB);
            }
        });
    }

    /**
     * Offers to open the recognition service app's settings, unless the activity is already
     * finishing.
     */
    private void showAudioErrorPopup() {

        if (!isFinishing()) {
            UXDialogManager manager = new UXDialogManager.Builder()
                    .setTitle(getResources().getString(R.string.sr_google_permission_title))
                    .setMessage(getResources().getString(R.string.sr_google_permission_message))
                    .setNextButtonText(getResources().getString(R.string.sr_google_permission_button_text))
                    .setNextButtonListener(this::onGooglePermissionPopupNext)
                    .build();
            simplePopupHelper.showUXDialog(this, manager, true);
        }
    }

    /**
     * Persists the override, updates the manager, stops speech, shuts down the platform engine and
     * rebuilds the GCPTTS or AndroidTTS engine so the next utterance uses the new rate.
     */
    private void changeTTSSpeed(ChatBotSpeed speed) {
        lessonSettingsManager.setChatbotSpeedOverride(speed);
        chatBotManager.setChatBotSpeakSpeed(speed);
        stopTTS();
        textToSpeech.shutdown();
        initTTS();
    }

    /**
     * Loads the practice lesson in the background and keeps it only when valid; a failure leaves
     * expressionLearnerLesson unchanged, and while it is null the practice menu shows the pro
     * popup instead.
     */
    @Background
    public void getExpressionLesson(int expressionLessonId) {
        if (isSampleLesson()) {
            sampleTestWebServerService.getSampleLesson(lesson.getExpressionLessonId(), new Callback<LessonDTO>() {
                @Override
                public void success(LessonDTO lessonDTO, Response response) {
                    if (lessonDTO != null && lessonDTO.isValid()) {
                        expressionLearnerLesson = lessonDTO;
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                }
            });
        } else {
            webServerService.getLesson(expressionLessonId, new Callback<LessonDTO>() {
                @Override
                public void success(LessonDTO lessonDTO, Response response) {
                    if (lessonDTO != null && lessonDTO.isValid()) {
                        expressionLearnerLesson = lessonDTO;
                    }
                }

                @Override
                public void failure(RetrofitError error) {

                }
            });
        }
    }

    /**
     * Actions from the closing card: RETRY restarts the conversation, CONTINUE re-enables input
     * and removes the newest item (the card), and FINISH starts evaluation and frees the speech
     * engines.
     */
    @Subscribe
    public void ctaClicked(ChatBotCTAEvent event) {
        switch (event.getCta()) {
            case RETRY:
                resetChat();
                break;
            case CONTINUE:
                enableMessaging();
                clearLastMessage();
                break;
            case FINISH:
                evaluateLesson();
                releaseTTS();
                break;
            default:
                break;
        }
    }

    /**
     * Adds the evaluation fragment once, choosing the sample or regular variant;
     * executePendingTransactions attaches it before loading() is called, then startEvaluation runs
     * in the background.
     */
    @UiThread
    void showEvaluationLoading() {
        DropDownHelper_.getInstance_(this).closePopup();
        hideKeyboard();
        if (evaluationFragment == null) {
            if (isSampleLesson()) {
                evaluationFragment = SampleLessonEvaluationFragment_.builder().build();
            } else {
                evaluationFragment = ChatBotEvaluationFragment_.builder().build();
            }
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.chatResultContainer, evaluationFragment);
            transaction.commit();
            getSupportFragmentManager().executePendingTransactions();
            evaluationFragment.loading(LessonType.CHAT_BOT);

        }
        startEvaluation();
    }

    /**
     * Position 0 is the bottom of the reversed list, so the new message appears as the latest.
     */
    @UiThread
    public void addMessageToThread(ChatMessageDTO chatMessage) {
        adapter.add(0, chatMessage);
        adapter.notifyItemInserted(0);
        scrollToDown();
    }

    /**
     * Refreshes position 0, so the message passed in must be the newest item.
     */
    @UiThread
    public void updateMessageOnThread(ChatMessageDTO chatMessage) {
        chatMessage.setPendingMessage(false);
        adapter.refreshItem(0, chatMessage);
        scrollToDown();
    }

    /**
     * While visible, the trap takes taps meant for the input area; tapping it clears the
     * notification bar.
     */
    @UiThread
    public void setInputClickTrapVisibility(boolean state) {
        if (inputClickTrap != null) {
            inputClickTrap.setClickable(state);
            inputClickTrap.setFocusable(state);
            inputClickTrap.setVisibility(state ? View.VISIBLE : View.GONE);
        }
    }

    @Subscribe
    public void onTerminateSelectionEvent(TerminateSelectionEvent event) {
        if (recyclerView != null) {
            recyclerView.clearFocus();
            recyclerView.setSelected(false);
        }
    }

    /**
     * With notifications turned off, an info bar is shown once (not while one is showing) and
     * input is blocked until it is canceled; the expression is recorded as learned either way.
     */
    @Subscribe
    public void onTranslation(TranslationEvent event) {

        if (!NotificationManagerCompat.from(this).areNotificationsEnabled()) {
            if (notificationHelper != null && !notificationHelper.isShowing()) {
                setInputClickTrapVisibility(true);
                notificationHelper.showMessage(this, new NotificationDTO(NotificationType.NOTIFICATIONS_DISABLED,
                        NOTIFICATIONS_DISABLED_ICON,
                        getResources().getString(R.string.notofications_disabled_infobar_title),
                        getResources().getString(R.string.notofications_disabled_infobar_message)));
                notificationHelper.setInfoBarCancelCallback(this::onInfoBarCancel);
            }
        }
        chatBotManager.addLearnedExpression(event.getExpression(), event.getTranslatedExpression());
    }

    @Subscribe
    public void onSpeakEvent(SpeakEvent event) {
        // Speaks only with sound on; HTML and emojis are stripped first so the engine reads plain
        // words.
        if (isVoiceEnabled()) {
            speak(clearText(event.getText()));
        }
    }

    @Subscribe
    public void onSelectModelAnswer(SelectModelAnswerEvent event) {
        // Sends the chosen model answer as if typed, after stripping HTML and emojis, then reopens
        // input and hides the help chips.
        if (event != null) {
            sendMessageToBot(clearText(event.getModelAnswer().getText()));
            enableMessaging();
            hideHelpTextsAndSetup();
        }
    }

    @Subscribe
    public void onNewChatBotMessageEvent(NewChatBotMessageEvent event) {
        scrollToDown();
        // After the last bubble of a reply, the recorder tooltip can show after two or more typed
        // sends in a row and the speed tooltip after four or more sends. The stored on-screen flag
        // lets showTooltipIfNeeded bring a tooltip back later if it was never closed.
        if (event.isLastMessage() && manualInputCounter >= 2 && shouldChatBotVoiceRecorderTooltipShow()) {
            app.getSettings().setChatBotVoiceRecognitionTooltipOnScreen(true);
            showTooltip(TooltipType.CHAT_BOT_VOICE_RECORDER);
        }
        if (event.isLastMessage() && inputCounter >= 4 && shouldChatBotVoiceSpeedTooltipShow()) {
            app.getSettings().setChatBotVoiceSpeedTooltipOnScreen(true);
            showTooltip(TooltipType.CHAT_BOT_VOICE_SPEED);
        }
    }

    @UiThread
    void clearLastMessage() {
        // Clearing the flag allows a new closing card after the old one is removed.
        closeMessageAdded = false;
        adapter.removeItem(0);
    }

    @Click(R.id.audioToggle)
    void audioToggleClick() {
        // Flips the stored sound setting and redraws the toggle; a toast confirms silent mode.
        lessonSettingsManager.setLessonSoundsEnabled(!lessonSettingsManager.isLessonSoundsEnabled());
        setupAudioToggle(lessonSettingsManager.isLessonSoundsEnabled());

        if (!isVoiceEnabled()) {
            Toast.makeText(getBaseContext(), getResources().getString(R.string.ChatBotActivity_SilentMode), Toast.LENGTH_SHORT).show();
        }
    }

    @UiThread
    void setupAudioToggle(boolean state) {

        // With a lesson time limit, the toggle is hidden, so sound can then be changed only
        // through the menu or device volume.
        if (lessonTimerAvailable()) {
            audioToggle.setVisibility(View.GONE);
        } else {
            if (audioToggle.getVisibility() != View.VISIBLE) {
                audioToggle.setVisibility(View.VISIBLE);
            }

            if (state) {
                audioToggle.setImageResource(R.drawable.title_bar_audio_off);
            } else {
                audioToggle.setImageResource(R.drawable.title_bar_audio_on);
            }
        }
    }

    /**
     * Runs after injection, before views exist, and swaps in the full lesson from the server; on
     * failure the passed-in lesson stays.
     */
    @AfterInject
    void getFullLesson() {
        if (lesson != null) {
            webServerService.getLesson(lesson.getId(), new Callback<LessonDTO>() {
                @Override
                public void success(LessonDTO lesson, Response response) {
                    if (lesson != null) {
                        ChatBotActivity.this.lesson = lesson;
                        getExpressionLesson(ChatBotActivity.this.lesson.getExpressionLessonId());
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                }
            });
        }
    }

    /**
     * An empty handler makes its view consume taps so they do not reach the views beneath.
     */
    @Click(2131429049)
    void clickTrap() {

    }

    @Click(R.id.inputClickTrap)
    void onInputClickTrapClick() {
        if (notificationHelper != null) {
            notificationHelper.clear();
        }
    }

    @Click(2131427829)
    void closeHelpTexts() {
        hideHelpTextsAndSetup();
    }

    public void closeIntroFragment() {
        removeIntroScreen();
    }

    /**
     * Detaches the intro and hides its container, then binds the chat, which is the deferred step
     * of the intro path in init.
     */
    private void removeIntroScreen() {
        if (!isFinishing() && introFragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.remove(introFragment);
            transaction.commit();
            introFragment = null;
            introContainer.setVisibility(View.GONE);
            bind();
        }
    }

    /**
     * Restores the normal text field, hides the read-only speech field and resets its background,
     * then redraws the buttons with input allowed.
     */
    protected void enableMessaging() {
        isEnabled = true;
        messageInput.setVisibility(View.VISIBLE);
        messageInputForSpeak.setVisibility(View.INVISIBLE);
        messageInputForSpeak.setBackground(getResources().getDrawable(R.drawable.chat_bot_speak_input_bg));
        bindButtons();
    }

    protected void disableMessaging() {
        isEnabled = false;
        bindButtons();
    }

    /**
     * Used when every help chip can be sent as is: typing is blocked and the read-only field shows
     * a hint about the chips instead.
     */
    private void disableMessagingForHelpText() {
        isEnabled = false;
        bindButtons();
        messageInput.setVisibility(View.INVISIBLE);
        messageInputForSpeak.setVisibility(View.VISIBLE);
        messageInputForSpeak.setBackground(getResources().getDrawable(R.drawable.chat_bot_input_bg));
        messageInputForSpeak.setText(EmojiParser.parseToUnicode(getResources().getString(R.string.ChatBotActivity_SendableTexts)));
    }

    /**
     * Reconnection shows a short green bar; losing the connection shows an indefinite red bar and
     * also hides the keyboard and help chips.
     */
    @UiThread
    protected void bindAccordingToNetworkState(boolean isOn) {
        isConnectedToInternet = isOn;
        if (isOn) {
            TSnackbar snackBar = TSnackbar.make(findViewById(R.id.currentGoalCoordinator), getResources().getString(R.string.ChatFragment_internet_resume), TSnackbar.LENGTH_SHORT);
            View snack = snackBar.getView();
            snack.setBackgroundColor(getResources().getColor(R.color.ChatBot_Connection_Success));
            TextView text = (TextView) snack.findViewById(com.application.xeropan.R.id.snackbar_text);
            text.setTextColor(Color.WHITE);
            text.setGravity(Gravity.CENTER);
            snackBar.show();
        } else {
            TSnackbar snackBar = TSnackbar.make(findViewById(R.id.currentGoalCoordinator), getResources().getString(R.string.ChatFragment_no_internet), TSnackbar.LENGTH_INDEFINITE);
            View snack = snackBar.getView();
            snack.setBackgroundColor(getResources().getColor(R.color.ChatBot_Connection_Error));
            TextView text = (TextView) snack.findViewById(com.application.xeropan.R.id.snackbar_text);
            text.setTextColor(Color.WHITE);
            text.setGravity(Gravity.CENTER);
            hideKeyboard();
            hideHelpTextsAndSetup();
            snackBar.show();
        }
    }

    /**
     * Builds a bot-side bubble (partner to me) with a typing time of length × 30 ms, marked
     * pending so it animates in; it is returned, not added to the list.
     */
    protected ChatMessage addLocalMessage(String text) {
        ChatMessageDTO chatMessageDTO = new ChatMessageDTO(
                text,
                ChatMessageStatus.UNSENT,
                chatThread.getPartner().getId(),
                chatThread.getMe().getId(),
                now(),
                (text.length() * ONBOARDING_CHARACTER_WRITE_SPEED),
                false);
        chatMessageDTO.setPendingMessage(true);
        return chatMessageDTO;
    }

    private long now() {
        return timeCounter++;
    }

    /**
     * Removes the literal sequence "< a>", which is what sendClicked's escaping turns a typed
     * "<a>" into.
     */
    private String clearFromBrokenHtmlTags(String text) {
        return text.replaceAll("< a>", "");
    }

    /**
     * Turns HTML into plain text, removes "< a>" and strips emojis: "<b>Hi</b> 😀" becomes "Hi "
     * for speech and length checks.
     */
    protected String clearText(String text) {
        return EmojiParser.removeAllEmojis(clearFromBrokenHtmlTags(Html.fromHtml(text).toString()));
    }

    /**
     * Reports usage, stops speech, stores the result and swaps the chat views for the result
     * container, then binds the evaluation fragment with expression counts, stars, coins and
     * skills.
     */
    @Override
    @UiThread
    protected void showResult(LessonResultResponse lessonResultResponse) {
        sendAnalytics();

        if (mTextToSpeechManger != null) {
            mTextToSpeechManger.stop();
        }
        more.setVisibility(View.GONE);
        evaluatedLessonResult = lessonResultResponse;
        if (!isSampleLesson()) {
            app.setUser(lessonResultResponse.getUser());
        }
        chatResultRoot.setVisibility(View.VISIBLE);

        chatRoot.setVisibility(View.GONE);
        currentGoalContainer.setVisibility(View.GONE);
        modelAnswerContainer.setVisibility(View.GONE);
        currentGoalCoordinator.setVisibility(View.GONE);
        chatWriteContainer.setVisibility(View.GONE);


        titleBar.setBackground(getResources().getDrawable(R.drawable.chat_titlebar_shadow));

        // Counts come from the result's expression counts, else from the returned user, else 0.
        LearnedWordsVM learnedWordsVM = new LearnedWordsVM(
                lessonResultResponse.getExpressionCount() != null ?
                        lessonResultResponse.getExpressionCount().getActive() :
                        lessonResultResponse.getUser() != null ?
                                lessonResultResponse.getUser().getActiveExpressionsCount() : 0,
                lessonResultResponse.getExpressionCount() != null ?
                        lessonResultResponse.getExpressionCount().getPassive() :
                        lessonResultResponse.getUser() != null ?
                                lessonResultResponse.getUser().getPassiveExpressionsCount() : 0,
                lessonResultResponse.getUser() != null ?
                        lessonResultResponse.getUser().getSkillPoint().getVocabulary().getLevel() : 0,
                chatBotManager.getLearnedExpressions()
        );

        // A completed island, or a user whose level shows an old level above 0 or an old rank,
        // counts as a rank-up.
        boolean isRankUp = lessonResultResponse.getIslandCompleted() != null;
        if (lessonResultResponse.getUser() != null &&
                (lessonResultResponse.getUser().getLevel().getOldLevel() > 0 ||
                        lessonResultResponse.getUser().getLevel().getOldRank() != null)) {
            isRankUp = true;
        }

        if (isSampleLesson()) {
            learnedWordsVM.setSampleTestExpressions(true);
            // For sample lessons the last flag is true only at three stars, where the regular path
            // below uses the server's minimum-level flag.
            EvaluateLessonVM chatVm = new EvaluateLessonVM(
                    lessonResultResponse.getStars(), 3, lessonResultResponse.getStars()
                    , lessonResultResponse.getEarnedCoins(), lessonResultResponse.getLevelPointsIncreased(),
                    isRankUp, lessonResultResponse.getStars() == 3);
            if (evaluationFragment != null && evaluationFragment instanceof SampleLessonEvaluationFragment) {
                ((SampleLessonEvaluationFragment) evaluationFragment).bind(chatVm, learnedWordsVM);
                ((SampleLessonEvaluationFragment) evaluationFragment).setAnswerTitle(getResources().getString(R.string.sample_teachbot_lesson_reached_goal));
            }
        } else {
            EvaluateLessonVM chatVm = new EvaluateLessonVM(
                    lessonResultResponse.getStars(), 0, 0, lessonResultResponse.getEarnedCoins(), lessonResultResponse.getLevelPointsIncreased(),
                    isRankUp, lessonResultResponse.isMinimumLevelReached());

            // Pairs each skill gain with the user's value from before evaluation; evaluateLesson
            // captured those values for non-sample lessons.
            LessonSkillsVM skills = new LessonSkillsVM(
                    new SkillRateVM(lessonResultResponse.getIncraseSkillPoints().getWriting(), 0, false, userSkillsBeforeEvaluation.getWriting()),
                    new SkillRateVM(lessonResultResponse.getIncraseSkillPoints().getReading(), 0, false, userSkillsBeforeEvaluation.getReading()),
                    new SkillRateVM(lessonResultResponse.getIncraseSkillPoints().getSpeaking(), 0, false, userSkillsBeforeEvaluation.getSpeaking()),
                    new SkillRateVM(lessonResultResponse.getIncraseSkillPoints().getListening(), 0, false, userSkillsBeforeEvaluation.getListening()),
                    new SkillRateVM(lessonResultResponse.getIncraseSkillPoints().getVocabulary(), 0, true, userSkillsBeforeEvaluation.getVocabulary()));


            if (evaluationFragment != null && evaluationFragment instanceof ChatBotEvaluationFragment) {
                ((ChatBotEvaluationFragment) evaluationFragment).bind(lessonResultResponse, app.getCurrentUser(), chatVm, skills, learnedWordsVM, lesson.getGrammarReferences(), lessonResultResponse.getFriends(), false, lesson.getLessonType(), showClassMatesResults);
            }
        }
        Log.d("RESULT", lessonResultResponse.toString());
        // Makes onResume refresh the classmates list while the result screen is showing.
        studentGroupFragmentIsBound = true;
        if (!lessonSettingsManager.isChatBotEvaluationOpened()) {
            lessonSettingsManager.setChatBotEvaluationOpened();
        }
    }

    /**
     * Speaks only when an engine exists, the lesson is not evaluated and no recognition is
     * running; double quotes are removed and the character count goes to chatBotManager for
     * analytics. The returned deferred resolves only when speech was queued, otherwise it stays
     * pending.
     */
    protected Promise speak(String text) {
        Deferred deferred = new DeferredObject<>();

        if (mTextToSpeechManger != null && evaluatedLessonResult == null && !isSRRecording) {
            mTextToSpeechManger.speak(text.replaceAll("\"", ""));
            chatBotManager.addTTSCharacters(text.length());
            deferred.resolve((Object) null);
        }

        deferred.promise();
        return deferred;
    }

    /**
     * Stops both the active manager and the AndroidTTS engine, which may be the fallback behind a
     * GCPTTS manager.
     */
    protected void stopTTS() {
        if (mTextToSpeechManger != null) {
            mTextToSpeechManger.stop();
        }
        if (mAndroidTTS != null) {
            mAndroidTTS.stop();
        }
    }

    /**
     * Frees the engines and their listeners; speak does nothing afterwards until initTTS runs
     * again.
     */
    protected void releaseTTS() {

        if (mTextToSpeechManger != null) {
            mTextToSpeechManger.exit();
            mTextToSpeechManger = null;
        }

        if (mGCPTTS != null) {
            mGCPTTS.removeSpeakListener();
            mGCPTTS = null;
        }

        if (mAndroidTTS != null) {
            mAndroidTTS.removeSpeakListener();
            mAndroidTTS = null;
        }
    }

    /**
     * Restarts the conversation: stops audio, hides help, resets the manager and goal display,
     * empties the list, then sends the reset command so the bot opens a fresh dialogue.
     */
    void resetChat() {
        closeMessageAdded = false;
        isCompletionAndAllEarningsWillHappen = false;
        clearAudioQueue();
        hideHelpTextsAndSetup();
        bindButtons();
        chatBotManager.reset();
        setupCurrentGoal(chatBotManager.getEarnedGoals());
        adapter.clear();
        adapter.notifyDataSetChanged();
        pendingMessages.clear();
        // The reset command is sent but never added to the list, so the user does not see it.
        ChatMessageDTO systemMessage = new ChatMessageDTO(
                SpecialChatMessage.SYSTEM_RESET.getKey(), ChatMessageStatus.UNSENT, chatThread.getMe().getId(), chatThread.getPartner().getId(), now());
        sendMessage(chatThread, systemMessage, SpecialChatMessage.SYSTEM_RESET);
        // Animates the progress bar toward the reset message's progress value.
        setupProgression(systemMessage);
        enableMessaging();
    }

    /**
     * Silences the platform engine and every player queue of the audio manager and drops its
     * cache.
     */
    public void clearAudioQueue() {
        if (textToSpeech != null) {
            textToSpeech.stop();
            textToSpeech.shutdown();
        }

        if (messageInput != null) {
            messageInput.clearFocus();
        }

        audioManager.stopCurrent();
        audioManager.clearPlayerList();
        audioManager.clearCache();
        audioManager.stopAll();
        audioManager.stopBackground();
    }

    /**
     * Builds the overflow menu. Practice appears only when the lesson has an expression lesson id,
     * and the intro restart only outside sample lessons; while a menu is open or the onboarding
     * runs, taps are ignored.
     */
    @Click(R.id.more)
    void moreClicked() {
        if (!userInteractionEnabled) {
            return;
        }
        if (isMenuOpened) {
            return;
        }
        List<DropDownModel> items = new ArrayList<>();
        if (lesson.getExpressionLessonId() != 0) {
            items.add(new DropDownModel(R.string.ChatBotActivity_DropDown_practice, getResources().getString(R.string.ChatBotActivity_DropDown_practice), true, null));
        }
        items.add(new DropDownModel(R.string.ChatBotActivity_DropDown_speed, getResources().getString(R.string.ChatBotActivity_DropDown_speed), false, null));
        items.add(new DropDownModel(R.string.ChatBotActivity_DropDown_silent, getResources().getString(R.string.ChatBotActivity_DropDown_silent), false, new DropDownModel.Selection(true, false, !lessonSettingsManager.isLessonSoundsEnabled())));
        items.add(new DropDownModel(R.string.ChatBotActivity_DropDown_restart, getResources().getString(R.string.ChatBotActivity_DropDown_restart)));
        if (!isSampleLesson()) {
            items.add(new DropDownModel(R.string.teachbot_restart_menu_item, getResources().getString(R.string.teachbot_restart_menu_item)));
        }
        items.add(new DropDownModel(R.string.ChatBotActivity_DropDown_bugreport, getResources().getString(R.string.ChatBotActivity_DropDown_bugreport)));

        DropDownHelper_.getInstance_(this).showPopup(this, more, items, this::onDropDownItemSelected, this::onDropDownDismissed);
        isMenuOpened = true;
    }

    /**
     * Fills the three goal rows; a non-empty list must hold at least three goals, since indices 0
     * to 2 are read directly. The summary shows earned count against the maximum, such as 2 of 3.
     */
    protected void setupCurrentGoal(List<ChatBotGoalDTO> goals) {
        if (goals != null && goals.size() != 0) {
            currentGoalText1.setText(goals.get(0).getName());
            currentGoalText2.setText(goals.get(1).getName());
            currentGoalText3.setText(goals.get(2).getName());

            setupGoalIcon(currentGoalCheck1, currentGoalText1, goals.get(0).isReached());
            setupGoalIcon(currentGoalCheck2, currentGoalText2, goals.get(1).isReached());
            setupGoalIcon(currentGoalCheck3, currentGoalText3, goals.get(2).isReached());
            currentGoalSummary.setText(getResources().getString(R.string.ChatBotActivity_Goals_summary, chatBotManager.getEarnedGoalsCount(), chatBotManager.getMaxGoals()));

        }
    }

    /**
     * Reached goals get strikethrough text at 0.4 alpha and a filled star.
     */
    protected void setupGoalIcon(ImageView icon, TextView text, boolean isReached) {
        if (isReached) {
            text.setPaintFlags(text.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            text.setAlpha(ACHIVED_GOAL_ALPHA);
            icon.setImageResource(R.drawable.star_chat_goal_group_filled);
        } else {
            text.setAlpha(1);
            icon.setImageResource(R.drawable.star_chat_goal_group_empty);
        }
    }

    /**
     * Opens input and sends the reset command, whose reply is the bot's first message; a lesson
     * time limit starts counting here.
     */
    void startChat() {
        closeMessageAdded = false;
        enableMessaging();
        userInteractionEnabled = true;
        ChatMessageDTO systemMessage = new ChatMessageDTO(
                SpecialChatMessage.SYSTEM_RESET.getKey(), ChatMessageStatus.UNSENT, chatThread.getMe().getId(), chatThread.getPartner().getId(), now());
        sendMessage(chatThread, systemMessage, SpecialChatMessage.SYSTEM_RESET);

        if (lessonTimerAvailable()) {
            startLessonTimer();
        }
    }

    /**
     * Marks the timer as started, which the resume and leave checks require, and ticks the
     * remaining time into the title bar.
     */
    private void startLessonTimer() {
        if (lessonTimer == null) {
            lessonTimer = LessonTimer_.getInstance_(this);
        }

        lessonTimerInitialized = true;

        remainingTimeUntilBlockInTest.setVisibility(View.VISIBLE);

        LessonTimer.LessonTimerCallback callback = new LessonTimer.LessonTimerCallback() {
            @Override
            public void onAvailableTimeTick(String timeString) {
                if (remainingTimeUntilBlockInTest != null) {
                    remainingTimeUntilBlockInTest.setText(timeString);
                }
            }

            @Override
            public void onSessionRestarted() {

            }

            @Override
            public void onRemainingTimeUntilSessionRestartTick(String timeString) {

            }

            @Override
            public void provideInitialAvailableTime(String timeString) {

            }
        };

        lessonTimer.startTimeInLessons(callback, "chat_bot");
    }

    /**
     * Asks the bot for help only when no earlier reply with help texts is cached; otherwise that
     * reply is shown again.
     */
    void getHelpTexts() {
        if (lastHelpMessage == null) {
            ChatMessageDTO message = new ChatMessageDTO(SpecialChatMessage.HELP.getKey(),
                    ChatMessageStatus.UNSENT,
                    chatThread.getMe().getId(),
                    chatThread.getPartner().getId(),
                    now());

            sendMessage(chatThread, message, SpecialChatMessage.HELP);
        } else {
            sendMessageNotifyUi(lastHelpMessage, SpecialChatMessage.HELP);

        }
    }

    /**
     * On screens up to 1280 px tall, the keyboard is closed 300 ms after a send to leave room for
     * the reply.
     */
    private void hideKeyboardIfSmallScreen() {
        boolean hasSmallScreen = UiUtils.getHeight(this) <= MIN_SCREEN_HIGHT_FOR_KEYBOARD;
        if (hasSmallScreen) {
            RunTask.statTask(ANIM_TIME, this::closeKeyboard);
        }
    }

    /**
     * Posts the message off the main thread. Sample lessons use the bare conversation id and their
     * language code; other lessons prefix the access token and a dash. A failed request hands null
     * to sendMessageNotifyUi, which then shows nothing.
     */
    @Background
    void sendMessage(ChatThreadDTO chatThread, ChatMessageDTO message, SpecialChatMessage specialChatMessage) {
        hideKeyboardIfSmallScreen();
        try {
            chatWebServerService.sendMessage(
                    lesson.getChatbot().getEndpoint(),
                    (isSampleLesson()) ? conversationId : app.getAccessToken() + "-" + conversationId,
                    (isSampleLesson()) ? sampleLessonLanguageCode : null,
                    new ChatMessageForm(
                            (app.getCurrentUser() != null) ? app.getCurrentUser().getName() : "",
                            message.getMessage(),
                            lesson.getChatbot().getPartner()),
                    new Callback<ChatMessageDTO>() {
                        @Override
                        public void success(ChatMessageDTO chatMessage, Response response) {
                            sendMessageNotifyUi(chatMessage, specialChatMessage);
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            sendMessageNotifyUi(null, specialChatMessage);
                        }
                    }
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One id per activity instance, so a reset keeps the same conversation and relies on the reset
     * command to start over.
     */
    private String conversationId = UUID.randomUUID().toString();

    /**
     * Turns a bot reply into UI. A changed emotion prepends its image, each line becomes a bubble
     * whose typing time is 40 ms per character, speech starts after the last line's typing time,
     * progress or earned goals mark the user's previous message as a good answer, and help texts
     * are scheduled.
     */
    @UiThread
    void sendMessageNotifyUi(ChatMessageDTO chatMessage, SpecialChatMessage specialChatMessage) {
        if (chatMessage == null || lesson == null) {
            return;
        }
        if (specialChatMessage == null || !specialChatMessage.equals(SpecialChatMessage.HELP)) {
            bindButtons();
        }
        if (recyclerView != null) {
            recyclerView.setNestedScrollingEnabled(false);
        }

        if (chatMessage.getEmotion() != null && !chatMessage.getEmotion().equals(lastEmotion) && lesson.getChatbot() != null && lesson.getChatbot().getEmotions() != null) {
            lastEmotion = chatMessage.getEmotion();
            chatMessage.setMessage("<url>" + lesson.getChatbot().getEmotions().getEmotionUrl(chatMessage.getEmotion()) + "</url><br />" + chatMessage.getMessage());
        }
        currentChatMessage = new ChatMessageDTO();
        String displayMessage;
        if (firstMessage) {
            firstMessage = false;
            displayMessage = null;
        } else {
            displayMessage = chatMessage.getMessage();
        }

        if (displayMessage != null && !displayMessage.isEmpty()) {
            // Each line of the reply becomes its own bubble in the grouped message.
            String[] messages = displayMessage.split("<br />");
            StringBuilder newMessage = new StringBuilder();

            for (int i = messages.length - 1; i >= 0; i--) {
                String message = messages[i].trim();
                // Lines that are empty once HTML and emojis are removed are skipped.
                if (clearText(message.trim()).isEmpty()) {
                    continue;

                } else {
                    ChatMessageDTO currentV = new ChatMessageDTO(chatMessage);
                    currentV.setMessageText(clearFromBrokenHtmlTags(message));

                    // A line with an image link becomes a picture bubble with no typing time.
                    if (message.contains("<url>")) {
                        currentChatMessage.addNewMessage(new ChatMessageDTO(currentV.getMessageText(),
                                chatMessage.getStatus(),
                                chatMessage.getSenderId(),
                                chatMessage.getReceiverId(),
                                chatMessage.getTimestamp()));
                        currentChatMessage.getGroupedMessages().get(0).setPictureMessage(true);
                        currentChatMessage.getGroupedMessages().get(0).setPendingMessage(true);
                        currentChatMessage.getGroupedMessages().get(0).setBotWritingSpeed(0);
                    } else {
                        // Prepending while walking backwards rebuilds the spoken text in reading
                        // order, joined by " <br />".
                        newMessage.insert(0, clearFromBrokenHtmlTags(message) + " <br />");
                        currentChatMessage.addNewMessage(new ChatMessageDTO(currentV.getMessageText(),
                                chatMessage.getStatus(),
                                chatMessage.getSenderId(),
                                chatMessage.getReceiverId(),
                                chatMessage.getTimestamp()));
                        currentChatMessage.getGroupedMessages().get(0).setPictureMessage(false);
                        if (chatBotManager.isCompletionAndAllEarningsWillHappen(chatMessage)) {
                            isCompletionAndAllEarningsWillHappen = true;
                        }
                        currentChatMessage.getGroupedMessages().get(0).setPendingMessage(true);
                        currentChatMessage.getGroupedMessages().get(0).setBotWritingSpeed(clearText(currentV.getMessage()).length() * BOT_CHARACTER_WRITE_SPEED);
                    }
                }
            }
            currentChatMessage.setEarnedGoals(chatMessage.getEarnedGoals());
            final String resultMessage = newMessage.toString();
            if (isVoiceEnabled()) {
                // Speech waits for the typing time of the reply's last line, not the whole reply:
                // a 12-character line waits 480 ms.
                RunTask.statTask(messages[messages.length - 1].length() * BOT_CHARACTER_WRITE_SPEED, new RunTask.TimerCallback() {
                    @Override
                    public void complete() {
                        speak(clearText(resultMessage));
                    }
                });
            }

            // A reply counts as progress only when its value is positive and above the manager's
            // stored progress.
            boolean isProgressing = chatMessage.getProgress() > 0 && chatMessage.getProgress() > chatBotManager.getProgress();
            boolean isPositiveUserInput = chatBotManager.getCompletionCount(chatMessage.getEarnedGoals()) > 0;

            if ((isProgressing && !chatBotManager.isProgressionCompleted()) || isPositiveUserInput) {
                if (adapter.size() > 0) {
                    // Before the reply is inserted, position 0 still holds the user's message,
                    // which is the one flagged.
                    ChatMessageDTO item = (ChatMessageDTO) adapter.getItem(0);
                    item.setGoodAnswer(true);
                    updateMessageOnThread(item);
                }
            }

            addMessageToThread(currentChatMessage);
            setupProgression(chatMessage);
        }

        if (chatMessage.getHelpTexts().size() > 0 || (specialChatMessage != null && specialChatMessage.equals(SpecialChatMessage.HELP))) {
            chatMessage.setHasHelpText(true);
            lastHelpMessage = chatMessage;

            // Help chips appear after 52 ms per plain character of the reply: 100 characters wait
            // 5200 ms.
            new Handler().postDelayed(() -> showHelpTextsForMessage(chatMessage, displayMessage, specialChatMessage), (long) (clearText(chatMessage.getMessage()).length() * 52f));
        } else {
            lastHelpMessage = null;
        }

    }

    /**
     * Shows the user's message at once, then sends it in the background.
     */
    @Override
    public void addNewMessage(ChatMessageDTO message) {

        addMessageToThread(message);
        sendMessage(chatThread, message, null);
    }

    public void updateExistingMessage(ChatMessageDTO message) {
        updateMessageOnThread(message);
        sendMessage(chatThread, message, null);
    }

    /**
     * Hides the keyboard from whichever view holds focus, then clears the message field's focus.
     */
    @UiThread
    void hideKeyboard() {
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        messageInput.clearFocus();
    }

    /**
     * Fades out the help chips and, if the model-answer help panel is hidden, resets the slider to
     * open and fades that panel back in.
     */
    public void hideHelpTexts() {
        if (helpOptionsRecyclerView.getVisibility() != View.GONE) {
            AnimationHelper.alphaFadeOutAnimation(helpOptionsRecyclerView, ANIM_TIME);
        }
        if (modelAnswerHelpContainer.getVisibility() != View.VISIBLE) {
            modelAnswerSlider.setTranslationX(0);
            modelAnswerText.setVisibility(View.VISIBLE);
            modelAnswerText.setAlpha(1);
            isModelAnswerOpened = true;
            AnimationHelper.alphaFadeInAnimation(modelAnswerHelpContainer, ANIM_TIME);
        }
    }

    public void hideHelpTextsAndSetup() {
        inputMode = InputMode.FREE_TEXT;
        isHelpClicked = false;
        hideHelpTexts();
        bindButtons();
    }

    /**
     * The send button shows for non-empty text and the mic otherwise, both clickable according to
     * isEnabled.
     */
    void bindButtons() {
        bindSendButton(!messageInput.getText().toString().isEmpty(), isEnabled);
    }

    /**
     * Animates the list container's margin between two values over 200 ms and calls the callback
     * when done.
     */
    private void animateMarginChange(int start, int end, final SimpleSuccessCallback callback) {
        final ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.addUpdateListener(this::onTooltipMarginAnimationUpdate);
        animator.setDuration(QUICK_ANIM_TIME);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (callback != null) {
                    callback.success();
                }
            }
        });
        animator.start();
    }

    public void onTooltipMarginAnimationUpdate(ValueAnimator animator) {
        if (recyclerViewContainer != null) {
            int value = (Integer) animator.getAnimatedValue();
            UiUtils.setMargin(recyclerViewContainer, null, value, null, null);
        }
    }

    @Click(R.id.sendButton)
    void sendClicked() {
        String text = null;
        if (inputMode.equals(InputMode.FREE_TEXT) || inputMode.equals(InputMode.HELP_TEXT)) {
            if (!messageInput.getText().toString().isEmpty()) {
                // Keeps typed '<' from being read as an HTML tag.
                text = messageInput.getText().toString().replace("<", "< ");
                manualInputCounter++;
            }
        } else if (inputMode.equals(InputMode.SPEECH)) {
            messageInput.clearFocus();
            if (!messageInput.getText().toString().isEmpty()) {
                text = messageInput.getText().toString();
                manualInputCounter = 0;
            }
        }
        // Completes any bubbles still typing before the new message is added, so they do not
        // animate after it.
        finishPendingMessages();
        sendMessageToBot(text);
        inputCounter++;
    }

    /**
     * Shows the newest group's pending bubbles at once, marks the group finished and broadcasts
     * that so views can stop their typing animations; an empty list or an already finished group
     * is left alone.
     */
    private void finishPendingMessages() {
        if (adapter.size() == 0) {
            return;
        }
        if (!adapter.getItem(0).isPendingFinished()) {
            for (ChatMessage pending : ((ChatMessage) adapter.getItem(0)).getGroupedMessages()) {
                pending.setPendingMessage(false);
                pending.setPendingFinished(true);
            }
            adapter.getItem(0).setPendingFinished(true);
            adapter.notifyItemChanged(0);
            ServiceBus.triggerEvent(new FinishPendingMessages());
        }
    }

    /**
     * Null or empty text sends nothing; otherwise the message is added and sent, the field is
     * cleared and help is hidden.
     */
    void sendMessageToBot(String text) {
        if (text != null && !text.equals("")) {
            addNewMessage(new ChatMessageDTO(text, ChatMessageStatus.UNSENT, chatThread.getMe().getId(), chatThread.getPartner().getId(), now()));
            bindSendButton(false, true);
            hideHelpTextsAndSetup();
            messageInput.setText("");
        }
    }

    @Click(R.id.backPressed)
    void backPressed() {
        onBackPressed();
    }

    @Override
    public int getThematicId() {
        return thematicId;
    }

    /**
     * Text swaps in the send button and detaches the mic listener. Without text, the mic shows and
     * is wired only when clickable; disabling it also stops a running recognition.
     */
    void bindSendButton(boolean isText, boolean isClickable) {
        messageInput.setEnabled(isClickable);
        if (isText) {
            micButton.setVisibility(View.GONE);
            sendButton.setVisibility(View.VISIBLE);
            micBackgroundRecording.setOnClickListener(null);
            micBackgroundActive.setOnClickListener(null);
        } else {
            micButton.setVisibility(View.VISIBLE);
            sendButton.setVisibility(View.GONE);

            if (isClickable) {
                micBackgroundInactive.setVisibility(View.GONE);
                micBackgroundActive.setVisibility(View.VISIBLE);
                micBackgroundRecording.setOnClickListener(micClickListener);
                micBackgroundActive.setOnClickListener(micClickListener);

            } else {
                if (isSRRecording) {
                    stopRecognition();
                }

                micBackgroundInactive.setVisibility(View.VISIBLE);
                micBackgroundActive.setVisibility(View.GONE);
                micBackgroundRecording.setOnClickListener(null);
                micBackgroundActive.setOnClickListener(null);
            }
            micButton.setEnabled(isClickable);
        }
        sendButton.setEnabled(isClickable);
    }

    /**
     * Shows the reply's help chips in a horizontal list. When every chip is sendable, typing is
     * blocked; otherwise input stays open. With no chips, input reopens and a toast says no model
     * answers exist.
     */
    private void showHelpTexts(List<ChatHelpTextModel> helps, String message, SpecialChatMessage specialChatMessage) {
        hideKeyboard();
        isEnabled = true;
        if (helps != null && helps.size() > 0) {
            inputMode = InputMode.HELP_TEXT;
            AnimationHelper.alphaFadeInAnimation(helpOptionsRecyclerView, ANIM_TIME);
            AnimationHelper.alphaFadeOutAnimation(modelAnswerHelpContainer, ANIM_TIME);
            boolean allSendable = true;
            for (ChatHelpTextModel help : helps) {
                // Starts true, so a single chip that cannot be sent is enough to keep typing open.
                allSendable &= help.isSendable();
            }
            if (allSendable) {
                disableMessagingForHelpText();
            } else {
                enableMessaging();
            }

            chatHelpAdapter = new ChatHelpTextAdapter();
            LinearLayoutManager layout = new LinearLayoutManager(this);
            layout.setOrientation(LinearLayoutManager.HORIZONTAL);
            helpOptionsRecyclerView.setLayoutManager(layout);
            helpOptionsRecyclerView.setAdapter(chatHelpAdapter);
            helpOptionsRecyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
                @Override
                public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
                    return false;
                }

                @Override
                public void onTouchEvent(RecyclerView recyclerView, MotionEvent e) {
                    // Touching the chips redraws the buttons so their state follows the current
                    // input.
                    bindButtons();
                }

                @Override
                public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
                }
            });

            chatHelpAdapter.addAll(helps);
            chatHelpAdapter.notifyDataSetChanged();

        } else {
            enableMessaging();
            Toast.makeText(this, getResources().getString(R.string.ChatFragment_modelAnswerTextEmpty), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Schedules eight fixed audio assets to load and play, each after 1000 ms, with all timers
     * started together.
     */
    protected void soundTest() {
        String path = "https://cerevoice.s3.amazonaws.com/Heather48000156683c3b6143a15db98adbeab330597d.ogg";
        String path1 = "https://cerevoice.s3.amazonaws.com/Heather480001bf48a9b23ca5015653edebff31d6b879.ogg";
        String path2 = "https://cerevoice.s3.amazonaws.com/Heather48000114857df459b7b5220ef0845358d9fad3.ogg";
        String path3 = "https://cerevoice.s3.amazonaws.com/Heather480001250c6c64160feec3d4ca2ba8c3d3343c.ogg";
        String path4 = "https://cerevoice.s3.amazonaws.com/Heather48000156683c3b6143a15db98adbeab330597d.ogg";
        String path5 = "https://cerevoice.s3.amazonaws.com/Heather480001bf48a9b23ca5015653edebff31d6b879.ogg";
        String path6 = "https://cerevoice.s3.amazonaws.com/Heather48000114857df459b7b5220ef0845358d9fad3.ogg";
        String path7 = "https://cerevoice.s3.amazonaws.com/Heather480001250c6c64160feec3d4ca2ba8c3d3343c.ogg";

        List<String> paths = Arrays.asList(path, path1, path2, path3, path4, path5, path6, path7);
        for (final String p : paths) {
            RunTask.statTask(1000, () -> playAudio(p));
        }
    }


    /**
     * Closes the keyboard first if open, then toggles the goal panel; ignored during the
     * onboarding.
     */
    @Click(R.id.currentGoalText)
    void currentGoalContainerClickHandler() {
        if (!userInteractionEnabled) {
            return;
        }
        if (softKeyboardOpened) {
            hideKeyboard();
        }
        currentGoalContainerClicked();
    }

    /**
     * Toggles the goal panel between _32sdp and the measured full height over 300 ms and rotates
     * the arrow; the flag flips as soon as the animation starts.
     */
    @UiThread
    void currentGoalContainerClicked() {
        if (isCurrentGoalOpened) {
            openIcon.animate().rotation(0).start();

            ValueAnimator va = ValueAnimator.ofInt(currentGoalContainer.getLayoutParams().height, Math.round(getResources().getDimension(R.dimen._32sdp)));
            va.addUpdateListener(this::onGoalCollapseAnimationUpdate);
            va.setDuration(ANIM_TIME);
            va.start();
        } else {
            openIcon.animate().rotation(180).start();
            ValueAnimator va = ValueAnimator.ofInt(currentGoalContainer.getLayoutParams().height, currentGoalContainerHeight);
            va.addUpdateListener(this::onGoalExpandAnimationUpdate);
            va.setDuration(ANIM_TIME);
            va.start();
        }

        isCurrentGoalOpened = !isCurrentGoalOpened;
    }

    public void onGoalCollapseAnimationUpdate(ValueAnimator animator) {
        int value = (Integer) animator.getAnimatedValue();
        ViewGroup.LayoutParams layoutParams = currentGoalContainer.getLayoutParams();
        layoutParams.height = value;
        currentGoalContainer.setLayoutParams(layoutParams);
    }

    public void onGoalExpandAnimationUpdate(ValueAnimator animator) {
        int value = (Integer) animator.getAnimatedValue();
        ViewGroup.LayoutParams layoutParams = currentGoalContainer.getLayoutParams();
        layoutParams.height = value;
        currentGoalContainer.setLayoutParams(layoutParams);
    }

    /**
     * Plays the first onboarding messages with input locked. A running block-mode timer is paused
     * first. The goal reveal waits 1.3 times both lines' typing time: lines of 40 and 60
     * characters wait (1200 + 1800) × 1.3 = 3900 ms.
     */
    protected void startIntroFlow() {
        if (lessonTimer != null && lessonTimerAvailable() && lessonTimer.hasTimeToSolveLessons() &&
                lessonTimer.getMode() != null && lessonTimer.getMode().equals(LessonTimer.Mode.BLOCK) && lessonTimer.timerIsTicking()) {
            lessonTimer.stopTimeInLessons();
        }

        disableMessaging();
        userInteractionEnabled = false;
        int intro1delay = ONBOARDING_CHARACTER_WRITE_SPEED * getResources().getString(R.string.ChatMessage_Onboarding_1).length();
        int intro2delay = ONBOARDING_CHARACTER_WRITE_SPEED * EmojiParser.parseToUnicode(getResources().getString(R.string.ChatMessage_Onboarding_2)).length();
        ChatMessageDTO message = new ChatMessageDTO(getResources().getString(R.string.ChatMessage_Onboarding_1), ChatMessageStatus.UNSENT, chatThread.getPartner().getId(), chatThread.getMe().getId(), now(), 0, false);
        ChatMessage firstOnboardingMessage = addLocalMessage(getResources().getString(R.string.ChatMessage_Onboarding_1));
        // The first bubble shows at once; only the following bubbles animate.
        firstOnboardingMessage.setBotWritingSpeed(0);
        firstOnboardingMessage.setPendingMessage(false);
        message.addNewMessage(firstOnboardingMessage);
        message.addNewMessage(addLocalMessage(EmojiParser.parseToUnicode(getResources().getString(R.string.ChatMessage_Onboarding_2))));
        addMessageToThread(message);

        RunTask.statTask((int) ((intro1delay + intro2delay) * 1.3f), this::revealGoalsForOnboarding);
    }

    /**
     * Second onboarding phase after the first button: toggles the goal panel closed, posts five
     * bubbles, opens the model-answer slider, and shows the second button after the summed typing
     * time of all five lines.
     */
    @UiThread
    void initializeIntroPhaseTwo() {
        currentGoalContainerClicked();
        int delay1 = ONBOARDING_CHARACTER_WRITE_SPEED * getResources().getString(R.string.ChatMessage_Onboarding_3).length();
        int delay2 = ONBOARDING_CHARACTER_WRITE_SPEED * getResources().getString(R.string.ChatMessage_Onboarding_3_1).length();
        int delay3 = ONBOARDING_CHARACTER_WRITE_SPEED * getResources().getString(R.string.ChatMessage_Onboarding_4).length();
        int delay4 = ONBOARDING_CHARACTER_WRITE_SPEED * EmojiParser.parseToUnicode(getResources().getString(R.string.ChatMessage_Onboarding_5)).length();
        int delay5 = ONBOARDING_CHARACTER_WRITE_SPEED * getResources().getString(R.string.ChatMessage_Onboarding_6).length();
        ChatMessageDTO message = new ChatMessageDTO(
                EmojiParser.parseToUnicode(getResources().getString(R.string.ChatMessage_Onboarding_3)),
                ChatMessageStatus.UNSENT, chatThread.getPartner().getId(), chatThread.getMe().getId(), now(), 0, false);
        ChatMessage firstOnboardingMessage = addLocalMessage(EmojiParser.parseToUnicode(getResources().getString(R.string.ChatMessage_Onboarding_3)));
        firstOnboardingMessage.setBotWritingSpeed(0);
        firstOnboardingMessage.setPendingMessage(false);
        message.addNewMessage(firstOnboardingMessage);
        message.addNewMessage(addLocalMessage(getResources().getString(R.string.ChatMessage_Onboarding_3_1)));
        message.addNewMessage(addLocalMessage(getResources().getString(R.string.ChatMessage_Onboarding_4)));
        message.addNewMessage(addLocalMessage(EmojiParser.parseToUnicode(getResources().getString(R.string.ChatMessage_Onboarding_5))));
        message.addNewMessage(addLocalMessage(getResources().getString(R.string.ChatMessage_Onboarding_6)));
        addMessageToThread(message);
        modelAnswerClicked();
        RunTask.statTask(ONBOARDING_SHOW_HELPS, this::scrollToDown);
        RunTask.statTask(delay1 + delay2 + delay3 + delay4 + delay5, this::showSecondOnboardingCta);
    }

    @Click(R.id.modelAnswerContainer)
    void modelAnswerClickHandler() {
        if (!userInteractionEnabled) {
            return;
        }
        modelAnswerClicked();
    }

    /**
     * Slides the panel to -0.78 of the screen width (closed) or to 0 (open), fading the label out
     * when closing and in after opening; the flag flips immediately.
     */
    @UiThread
    void modelAnswerClicked() {
        if (isModelAnswerOpened) {
            modelAnswerSlider.animate().translationX(-UiUtils.getWidth(this) * MODEL_ANSWER_X_OFFSET_PERCENT).setListener(
                    new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            AnimationHelper.alphaFadeOutAnimation(modelAnswerText, QUICK_ANIM_TIME);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {

                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
        } else {
            modelAnswerSlider.animate().translationX(0).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    AnimationHelper.alphaFadeInAnimation(modelAnswerText, QUICK_ANIM_TIME);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    AnimationHelper.alphaFadeInAnimation(modelAnswerText, QUICK_ANIM_TIME);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }

        isModelAnswerOpened = !isModelAnswerOpened;
    }

    /**
     * Animates the bar's layout weight from its current value to the message's progress over 300
     * ms. It returns true and stores the value only when the progress is positive and higher than
     * the manager's.
     */
    private boolean setupProgression(ChatMessageDTO messageDTO) {
        ValueAnimator va = ValueAnimator.ofInt((int) ((LinearLayout.LayoutParams) progressBar.getLayoutParams()).weight, messageDTO.getProgress());
        va.addUpdateListener(this::onProgressAnimationUpdate);
        va.setDuration(ANIM_TIME);
        va.setInterpolator(new AccelerateDecelerateInterpolator());
        va.start();

        if (messageDTO.getProgress() > 0) {
            if (messageDTO.getProgress() > chatBotManager.getProgress() && progressBar != null) {
                chatBotManager.setProgression(messageDTO.getProgress());
                return true;
            }
            return false;
        }
        return false;
    }

    public void onProgressAnimationUpdate(ValueAnimator animator) {
        ((LinearLayout.LayoutParams) progressBar.getLayoutParams()).weight = (Integer) animator.getAnimatedValue();
        progressBar.requestLayout();
    }

    /**
     * Back closes, in order: the shop, the image preview, then the leave popup while the lesson is
     * unevaluated; after evaluation the fragment handles it, and an open keyboard delays finishing
     * by 300 ms.
     */
    @Override
    public void onBackPressed() {
        if (shopIsOnScreen() && backPressEnabled) {
            closeShopScreen();
            setStatusBarColor(R.color.ux_tab_bar_background);
        } else if (imagePreviewFragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.remove(imagePreviewFragment);
            transaction.commitAllowingStateLoss();
            imagePreviewFragment = null;
        } else if (evaluatedLessonResult == null) {
            showAreYouSureLeavePopup();

        } else {
            if (evaluationFragment != null) {
                evaluationFragment.clearPendingContinueWithLessonStates();
                evaluationFragment.checkSalesPopupBeforeClose(ButtonView.ButtonType.DONE_BUTTON);
            } else {
                super.onBackPressed();
            }
            if (softKeyboardOpened) {
                messageInput.requestFocus();
                hideKeyboard();
                new Handler().postDelayed(this::finish, ANIM_TIME);
            }
        }
    }

    /**
     * Manager callback: input locks once progression is complete or a combined completion was
     * flagged, and a closing card is scheduled after the reply finishes typing.
     */
    @Override
    public void onProgressUpdated(int progress) {
        if (!isCompletionAndAllEarningsWillHappen) {
            if (chatBotManager.isProgressionCompleted()) {
                disableMessaging();
            }
        } else {
            disableMessaging();
        }
        new Handler().postDelayed(this::addEndCloseMessage, getCompletionDelay());
    }

    /**
     * Manager callback: redraws the goal stars and plays a sound; when all goals are done without
     * a combined completion, input locks and the stars card is scheduled.
     */
    @Override
    public void onGoalEarned(String goalName) {
        setupCurrentGoal(chatBotManager.getEarnedGoals());
        if (isVoiceEnabled()) {
            EffectManager.playResource(getBaseContext(), R.raw.evaluation);
        }
        if (chatBotManager.isGoalsCompleted()) {
            if (!isCompletionAndAllEarningsWillHappen) {
                new Handler().postDelayed(this::addStarsCollectedCloseMessage, getCompletionDelay());
                disableMessaging();
            }
        }
    }

    /**
     * 2000 ms plus the typing time of every bubble in the current reply: bubbles of 480 and 960 ms
     * give 3440 ms.
     */
    protected long getCompletionDelay() {
        int delay = 2000;
        for (ChatMessage message : currentChatMessage.getGroupedMessages()) {
            delay += message.getBotWritingSpeed();
        }
        return delay;
    }

    @Override
    public void showFullScreenSalesPopup() {
        initAndShowFullScreenSalesPopup(shopContainer);
    }

    /**
     * Sample lessons show the loading overlay until their lesson arrives in init.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isSampleLesson()) {
            showXLoading(0);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (isSampleLesson()) {
            // Sample lessons hand the settings manager to chatBotManager only while started;
            // onStop removes it again.
            chatBotManager.setLessonSettingsManager(lessonSettingsManager);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (isSampleLesson()) {
            chatBotManager.setLessonSettingsManager(null);
        }
    }

    /**
     * Tears down what the activity owns: handler, menu popup, manager callback, recognizer, info
     * bar callback, tooltips, speech engines and the connectivity subscription.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        weakHandler = null;
        DropDownHelper_.getInstance_(this).closePopup();
        if (chatBotManager != null) {
            chatBotManager.unregisterController(this);
        }
        if (speechRecognizer != null) {
            speechRecognizer.cancel();
            speechRecognizer.destroy();
        }

        if (notificationHelper != null) {
            notificationHelper.setInfoBarCancelCallback(null);
        }

        tooltipManager.removeTooltipViews(tooltipContainer);
        releaseTTS();
        if (textToSpeech != null) {
            textToSpeech.shutdown();
        }
        if (connectivityChecker != null) {
            connectivityChecker.dispose();
        }
    }


    @Override
    public LessonResultResponse getEvaluatedLessonResult() {
        return evaluatedLessonResult;
    }

    @Override
    public void finishContent(FinishType finishType, LessonDTO lessonDTO) {
        finish();
    }

    /**
     * On API 23 and above, storage read permission is requested first; the bug report is sent when
     * already granted or on older versions.
     */
    public void requestFileWritePermission() {
        if (Build.VERSION.SDK_INT >= 23 &&
                (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
            requestPermissions(new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST_READ_STORAGE);
        } else {
            sendEmailWithScreenshot(true);
        }
    }



    /**
     * Request code matched in onRequestPermissionsResult for the storage prompt.
     */
    private static final int PERMISSION_REQUEST_READ_STORAGE = 2001;
    private static final int GOAL_VISIBLE_TIME = 2000;
    /**
     * Screen height in pixels at or below which the keyboard is closed after sending.
     */
    private static final int MIN_SCREEN_HIGHT_FOR_KEYBOARD = 1280;

    /**
     * Marks a permission round trip so the following onResume restarts the timer instead of
     * showing the leave popup. A granted storage request sends the report; a granted mic request
     * starts listening.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        permissionRequestInProgress = true;
        if (requestCode == PERMISSION_REQUEST_READ_STORAGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                sendEmailWithScreenshot(true);
            } else {
                Toast.makeText(this, getResources().getString(R.string.Lesson_ReportBug_Error), Toast.LENGTH_LONG).show();
            }
        }

        if (requestCode == REQUEST_MICROPHONE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                app.remoteLog("SR", "Permission granted, staring");
                startRecognition();
            } else {
                app.remoteLog("SR", "Permission not granted");
            }

        }
    }


    private boolean permissionRequestInProgress;


    @ViewById
    TextView remainingTimeUntilBlockInTest;

    /**
     * Resumes speech and the volume observer. After evaluation it refreshes classmates. A running
     * timer reopens the leave popup, unless returning from a permission prompt; when the time ran
     * out, the timer restarts, showing 00:00 after practice.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isPaused = false;
        RunTask.statTask(200, this::scheduleTooltipCheck);

        if (mTextToSpeechManger != null) {
            mTextToSpeechManger.resume();
        }

        if (mAudioVolumeObserver == null) {
            mAudioVolumeObserver = new AudioVolumeObserver(this);
        }

        mAudioVolumeObserver.register(AudioManager.STREAM_MUSIC, this);
        if (studentGroupFragmentIsBound) {
            evaluationFragment.setStudentGroupLoading(true);
            webServerService.refreshLessonFriends(lesson.getId(), new Callback<LessonFriendsDTO>() {
                @Override
                public void success(LessonFriendsDTO lessonFriendsDTO, Response response) {
                    if (evaluationFragment != null && evaluationFragment instanceof ChatBotEvaluationFragment) {
                        ((ChatBotEvaluationFragment) evaluationFragment).refreshStudentGroup(lessonFriendsDTO.getFriends());
                    }
                }

                @Override
                public void failure(RetrofitError error) {

                }
            });

        }

        if (shouldShowTimerStoppedPopup()) {
            if (permissionRequestInProgress) {
                startLessonTimer();
            } else {
                showAreYouSureLeavePopup();
            }
        } else if (shouldContinueTimerAfterRunOutOfTime()) {
            if (lessonTimerAvailable() && expressionLearnerLaunched && lessonTimer != null && !lessonTimer.hasTimeToSolveLessons()) {
                remainingTimeUntilBlockInTest.setText("00:00");
            }
            startLessonTimer();
        }
        if (permissionRequestInProgress) {
            // Cleared only here, so exactly one resume after a permission prompt is treated as its
            // return.
            permissionRequestInProgress = false;
        }
        expressionLearnerLaunched = false;
    }

    /**
     * Pauses speech, stops watching the volume and pauses the lesson timer before the activity
     * leaves the screen.
     */
    @Override
    protected void onPause() {
        isPaused = true;
        if (mTextToSpeechManger != null) {
            mTextToSpeechManger.pause();
        }

        if (mAudioVolumeObserver != null) {
            mAudioVolumeObserver.unregister();
        }

        if (lessonTimerAvailable()) {
            if (lessonTimer != null) {
                lessonTimer.stopTimeInLessons();
            }
        }
        super.onPause();
    }

    /**
     * With a running timer, the timer stops and the popup offers to continue or leave; otherwise a
     * plain exit popup asks to confirm. Leaving from either ends in evaluation unless the intro is
     * open.
     */
    private void showAreYouSureLeavePopup() {
        if (simplePopupHelper != null) {

            if (shouldShowTimerStoppedPopup()) {
                lessonTimer.stopTimeInLessons();
                simplePopupHelper.showWordInfoDialog(this,
                        getResources().getString(R.string.ContentActivity_TimerPopup_Title),
                        getResources().getString(R.string.ContentActivity_TimerPopup_Description),
                        getResources().getString(R.string.ContentActivity_TimerPopup_Cta_Ok),
                        getResources().getString(R.string.ContentActivity_TimerPopup_Cta_Cancel),
                        0,
                        this::onTimerPopupContinue,
                        this::onTimerPopupLeave,
                        true, false, false);
            } else {
                simplePopupHelper.showWordInfoDialog(this,
                        getResources().getString(R.string.ChatBotActivity_ExitPopup_Title),
                        getResources().getString(R.string.ChatBotActivity_ExitPopup_Description),
                        getResources().getString(R.string.ChatBotActivity_ExitPopup_Cta_Ok),
                        getResources().getString(R.string.ChatBotActivity_ExitPopup_Cta_Cancel),
                        0,
                        this::onLeaveConfirmed,
                        this::onExitPopupCancel, false);
            }
        }
    }

    /**
     * The timer popup applies only once the timer started, the limit applies, time remains and the
     * shop is closed.
     */
    private boolean shouldShowTimerStoppedPopup() {
        return lessonTimer != null &&
                lessonTimerInitialized &&
                lessonTimerAvailable() &&
                lessonTimer.hasTimeToSolveLessons() &&
                !shopIsOnScreen();
    }

    /**
     * Like shouldShowTimerStoppedPopup, but without requiring remaining time, so it also covers a
     * timer that ran out.
     */
    private boolean shouldContinueTimerAfterRunOutOfTime() {
        return lesson != null &&
                lessonTimer != null &&
                lessonTimerInitialized &&
                lessonTimerAvailable() &&
                !shopIsOnScreen();
    }

    @Click(R.id.remainingTimeUntilBlockInTest)
    public void onRemainingTimeClick() {
        // Broadcast so onTimerClickEvent below pauses the timer and opens the shop.
        ServiceBus.triggerEvent(new TimerClickEvent(TimerClickEvent.Place.LESSON, "lesson"));
    }

    @Click(2131428367)
    public void onTestClick() {
        if (!userInteractionEnabled) {
            return;
        }
        modelAnswerClicked();
    }

    private boolean shouldChatBotVoiceRecorderTooltipShow() {
        return tooltipManager.shouldShow(TooltipType.CHAT_BOT_VOICE_RECORDER) && !tooltipOnScreen;
    }

    private boolean shouldChatBotVoiceSpeedTooltipShow() {
        return tooltipManager.shouldShow(TooltipType.CHAT_BOT_VOICE_SPEED) && !tooltipOnScreen;
    }

    private boolean shouldClickableTextTooltipShow() {
        return app.getSettings().isChatBotEvaluationOpened() &&
                tooltipManager.shouldShow(TooltipType.CHAT_BOT_CLICKABLE_TEXT) && !tooltipOnScreen;
    }

    /**
     * Checks in priority order: the clickable-text tooltip, then the recorder and speed tooltips
     * only if their on-screen flag is stored.
     */
    public void showTooltipIfNeeded() {
        if (shouldClickableTextTooltipShow()) {
            showTooltip(TooltipType.CHAT_BOT_CLICKABLE_TEXT);
        } else if (shouldChatBotVoiceRecorderTooltipShow() && app.getSettings().isChatBotVoiceRecognitionTooltipOnScreen()) {
            showTooltip(TooltipType.CHAT_BOT_VOICE_RECORDER);
        } else if (shouldChatBotVoiceSpeedTooltipShow() && app.getSettings().isChatBotVoiceSpeedTooltipOnScreen()) {
            showTooltip(TooltipType.CHAT_BOT_VOICE_SPEED);
        }
    }

    /**
     * Replaces any tooltip in the container, fades the new one in over 800 ms, then pushes the
     * list down by the tooltip's height.
     */
    private void showTooltip(TooltipType tooltipType) {
        if (tooltipType == null || tooltipContainer == null) {
            return;
        }

        tooltipOnScreen = true;
        tooltipContainer.removeAllViews();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tooltipContainer.setLayoutParams(params);
        tooltipContainer.setVisibility(View.VISIBLE);
        tooltipManager.createTooltip(this, tooltipType, tooltipContainer, () -> onTooltipClose(tooltipType), null);
        AnimationHelper.alphaFadeInAnimation(tooltipContainer, SLOW_ANIM_TIME, this::applyTooltipMargin);
    }

    /**
     * Slides the list margin back to 0 and then clears the stored on-screen flag for that tooltip.
     */
    public void onTooltipClose(TooltipType tooltipType) {
        tooltipOnScreen = false;
        animateMarginChange(tooltipContainer.getHeight(), 0, () -> resetTooltipSetting(tooltipType));
    }

    public void applyTooltipMargin() {
        int tooltipContainerHeight = tooltipContainer.getHeight();
        UiUtils.setMargin(recyclerViewContainer, null, tooltipContainerHeight, null, null);
    }

    /**
     * Only the voice speed and recorder tooltips keep an on-screen flag; others need no reset.
     */
    public void resetTooltipSetting(TooltipType tooltipType) {
        switch (tooltipType) {
            case CHAT_BOT_VOICE_SPEED:
                app.getSettings().setChatBotVoiceSpeedTooltipOnScreen(false);
                break;
            case CHAT_BOT_VOICE_RECORDER:
                app.getSettings().setChatBotVoiceRecognitionTooltipOnScreen(false);
                break;
            default:
                break;
        }
    }

    public void closeKeyboard() {
        hideKeyboard();
    }

    public void onDropDownDismissed() {
        isMenuOpened = false;
    }

    /**
     * Any result other than ERROR sets the platform engine to English.
     */
    public void onTextToSpeechInit(int result) {
        if (result != TextToSpeech.ERROR) {
            textToSpeech.setLanguage(Locale.ENGLISH);
        }
    }

    /**
     * Called by the speed popup to rebuild the engines with the current speed; the index argument
     * is not read here.
     */
    public void reloadTTS(int speedIndex) {
        stopTTS();
        initTTS();
    }

    /**
     * The index is the ChatBotSpeed ordinal, matching the ordinal passed when the speed popup
     * opened.
     */
    public void onSpeedSelected(int result) {
        changeTTSSpeed(ChatBotSpeed.values()[result]);
    }

    public void scheduleTooltipCheck() {
        RunTask.statTask(300, this::showTooltipIfNeeded);
    }

    public void showFirstOnboardingCta() {
        showOnBoardingCta(R.string.ChatMessage_Onboarding_cta1);
    }

    /**
     * Binds the button to the text and fades it in; its click passes the string id back to tell
     * the first button from the second.
     */
    @UiThread
    void showOnBoardingCta(@StringRes int cta) {
        onBoardingCta.bind(new ChatHelpTextModel(getResources().getString(cta), true), new PositionInfo(0, true, true, true, true), view -> onOnboardingCtaClicked(cta, view));
        AnimationHelper.alphaFadeInAnimation(onBoardingCta, ANIM_TIME);
    }


    public void showSecondOnboardingCta() {
        showOnBoardingCta(R.string.ChatMessage_Onboarding_cta2);
    }

    /**
     * The first button starts phase two; the second starts the chat, marks onboarding done and
     * closes the slider. Either way the button's text is echoed as the user's bubble.
     */
    public void onOnboardingCtaClicked(int cta, View view) {
        if (cta == R.string.ChatMessage_Onboarding_cta1) {
            initializeIntroPhaseTwo();
        } else if (cta == R.string.ChatMessage_Onboarding_cta2) {
            startChat();
            lessonSettingsManager.setChatBotOnboardingDone();
            modelAnswerClicked();
        }
        ChatMessageDTO message = new ChatMessageDTO(clearText(getResources().getString(cta)), ChatMessageStatus.UNSENT, chatThread.getMe().getId(), chatThread.getPartner().getId(), now(), 0, false);
        message.setPendingMessage(false);
        addMessageToThread(message);
        AnimationHelper.alphaFadeOutAnimation(onBoardingCta, ANIM_TIME);
    }

    /**
     * Lets the evaluation fragment react to a closed shop only once per 1000 ms window, then
     * restarts a limited lesson timer.
     */
    @Override
    protected void shopClosed() {
        super.shopClosed();
        if (shopCanBeClosed) {
            shopCanBeClosed = false;
            if (evaluationFragment != null) {
                evaluationFragment.onShopClosed();
            }
        }
        new Handler().postDelayed(this::enableShopClosing, 1000);
        if (lessonTimerAvailable() && lessonTimer != null) {
            startLessonTimer();
        }
    }

    public void enableShopClosing() {
        if (!this.isFinishing() && evaluationFragment != null) {
            shopCanBeClosed = true;
        }
    }

    /**
     * Hides the goal panel and menu icons while the intro fragment fills its container;
     * removeIntroScreen later binds the chat.
     */
    private void showIntroScreen() {
        if (!isFinishing()) {
            currentGoalContainer.setVisibility(View.GONE);
            rightIconLayout.setVisibility(View.INVISIBLE);
            introFragment = LessonIntroFragment_.builder().lessonIntroType(LessonIntroType.TEACHBOT_INTRO).build();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.introContainer, introFragment);
            transaction.commit();
            introContainer.setVisibility(View.VISIBLE);
        }
    }

    @Subscribe
    public void startOpenImageFragment(OpenImageInChatEvent event) {
        // Commits allowing state loss so a preview opened late in the lifecycle does not throw.
        imagePreviewFragment = ChatImagePreviewFragment_.builder().imgUrl(event.getUrl()).build();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.root, imagePreviewFragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Stops the timer and shows the shop, reusing an existing shop fragment or creating one for
     * the timer case; tracking failures are only logged.
     */
    @Subscribe
    public void onTimerClickEvent(TimerClickEvent event) {
        if (event != null && event.getPlace().equals(TimerClickEvent.Place.LESSON)) {
            if (lessonTimerAvailable()) {
                lessonTimer.stopTimeInLessons();
            }

            if (getShopFragment() != null) {
                showShop();
            } else {
                initShopFragment(shopContainer, ShopProvider.ProvideFor.TIMER);
            }

            try {
                AnalyticsManager_.getInstance_(this).trackEvent(AnalyticsManager.CTAEvent.TIMER_CLICK.setAction(event.getLabel()).setCategory(event.getLabel()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Going pro reloads the practice lesson, stops and drops the timer and hides its countdown.
     */
    @Subscribe
    public void onProSubscriptionEvent(ProSubscriptionEvent event) {
        if (lesson != null) {
            getExpressionLesson(lesson.getExpressionLessonId());
        }
        if (lessonTimer != null) {
            lessonTimer.stopTimeInLessons();
            lessonTimer = null;
        }
        if (remainingTimeUntilBlockInTest != null) {
            remainingTimeUntilBlockInTest.setVisibility(View.GONE);
        }
    }

    private long lessonStartTime = 0;

    /**
     * Whole seconds since bind: 95,500 ms elapsed gives 95.
     */
    protected long getLessonSolutionTime() {
        return (System.currentTimeMillis() - lessonStartTime) / 1000;
    }


    /**
     * Reports how many characters were spoken, labelled by payment status and by mute state; any
     * failure is ignored, and sample lessons send nothing.
     */
    private void sendAnalytics() {
        if (!isSampleLesson()) {
            try {
                String category = "SPEAKBOT_USAGE" + " " + (app.getCurrentUser().getState().getPayment().isProStatus() ? "PRO" : "NORMAL");
                AnalyticsManager_.getInstance_(this).trackEvent(AnalyticsManager.CTAEvent.SPEAK_BOT_USAGE.setCategory(category).setAction(String.valueOf(chatBotManager.getLesson().getId())).setLabel(app.getSettings().getLessonSoundsEnabled() ? "UNMUTED" : "MUTED"), chatBotManager.getTTSCharacterCount());
            } catch (Exception e) {

            }
        }
    }

    /**
     * Device volume drives the lesson sound setting: volume 0 mutes, anything else unmutes.
     */
    @Override
    public void onAudioVolumeChanged(int currentVolume, int maxVolume) {
        boolean mute = currentVolume == 0;
        lessonSettingsManager.setLessonSoundsEnabled(!mute);
        setupAudioToggle(lessonSettingsManager.isLessonSoundsEnabled());
    }

    /**
     * Resets the model-answer panel to closed and off screen, then replays the onboarding from the
     * start.
     */
    public void onRestartIntroConfirmed(View v) {
        hideHelpTexts();
        isModelAnswerOpened = false;
        modelAnswerText.setVisibility(View.GONE);
        modelAnswerSlider.setTranslationX(-UiUtils.getWidth(this) * MODEL_ANSWER_X_OFFSET_PERCENT);
        startIntroFlow();
    }

    /**
     * Without mic permission it requests it and stops; the permission result starts listening.
     * Otherwise it toggles recognition.
     */
    public void onMicClicked(View v) {

        if (!checkPermission()) {
            return;
        }
        if (isSRRecording) {
            stopRecognition();
        } else {
            startRecognition();
        }
    }

    protected boolean checkPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            app.remoteLog("SR", "Request permission");
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_MICROPHONE);
            return false;
        }

        return true;
    }

    /**
     * With no recognition available, an error popup opens instead. Otherwise it hides help, closes
     * the keyboard, finishes pending bubbles and stops speech before listening in en-US, showing a
     * loading state until the level callback starts the pulse.
     */
    @UiThread
    void startRecognition() {
        if (!SpeechRecognizer.isRecognitionAvailable(this)) {
            showSRErrorPopup();
            return;
        }

        try {
            hideHelpTexts();
            if (softKeyboardOpened) {
                messageInput.requestFocus();
                hideKeyboard();
            }

            finishPendingMessages();
            stopTTS();

            List<ResolveInfo> list = getPackageManager().queryIntentServices(new Intent(RecognitionService.SERVICE_INTERFACE), 0);
            Log.d("SR__PROVIDERS", list.toString());
            Log.d("SR__", "start ");
            app.remoteLog("SR", "start recognition");

            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getPackageName());
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en-US");
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, "en-US");
            intent.putExtra(RecognizerIntent.EXTRA_ONLY_RETURN_LANGUAGE_PREFERENCE, "en-US");
            speechRecognizer.startListening(intent);

            messageInputForSpeak.setText(getResources().getString(R.string.ChatBotActivity_Loading));
            micLoading.setVisibility(View.VISIBLE);
            micBackgroundActive.clearFocus();
            micBackgroundActive.setVisibility(View.GONE);
            isSRRecording = true;
            messageInput.setVisibility(View.INVISIBLE);
            messageInputForSpeak.setVisibility(View.VISIBLE);

            // If a pulse already runs on API 29 and above, the loading state is skipped and the
            // listening text shows.
            if (isSRPulsing && Build.VERSION.SDK_INT > 28) {
                micLoading.setVisibility(View.INVISIBLE);
                messageInputForSpeak.setText(getResources().getString(R.string.ChatBotActivity_ListeningNow));
            }

        } catch (Exception e) {

            showSRErrorPopup();
        }

    }

    /**
     * Switches from the loading state to the pulsing recording state; triggered by the first
     * positive sound level.
     */
    @UiThread
    void startRecognitionUi() {
        messageInputForSpeak.setText(getResources().getString(R.string.ChatBotActivity_SpeakNow));
        isSRPulsing = true;
        micLoading.setVisibility(View.GONE);
        micBackgroundRecording.setVisibility(View.VISIBLE);
        micBackgroundRecordingBg.setVisibility(View.VISIBLE);

        Animation first = AnimationUtils.loadAnimation(this, R.anim.pulse_for_chatbot_mic);
        micBackgroundRecordingBg.startAnimation(first);
    }

    /**
     * Resets the UI before asking the recognizer to stop; results may still arrive after this.
     */
    @UiThread
    void stopRecognition() {

        Log.d("SR__", "stop");
        app.remoteLog("SR", "stop recognition");
        stopRecognitionUi();
        speechRecognizer.stopListening();
    }

    /**
     * Returns the mic to idle and clears both recording flags, so speech and a new session are
     * allowed again.
     */
    @UiThread
    void stopRecognitionUi() {
        Log.d("SR__", "stop");
        app.remoteLog("SR", "stop recognition ui");

        micLoading.setVisibility(View.GONE);
        micBackgroundRecordingBg.setVisibility(View.GONE);
        micBackgroundRecording.setVisibility(View.GONE);
        micBackgroundActive.setVisibility(View.VISIBLE);
        micBackgroundRecordingBg.clearAnimation();
        if (micBackgroundRecordingBg.getAnimation() != null) {
            micBackgroundRecordingBg.getAnimation().cancel();
            micBackgroundRecordingBg.setAnimation(null);
        }
        isSRRecording = false;
        messageInput.setVisibility(View.VISIBLE);
        messageInputForSpeak.setVisibility(View.INVISIBLE);
        isSRPulsing = false;
    }

    private boolean isVoiceEnabled() {
        return lessonSettingsManager.isLessonSoundsEnabled();
    }

    private boolean isFirstVisit() {
        return !lessonSettingsManager.isChatBotOnboardingDone();
    }

    /**
     * Opens the app-details settings page of the recognition service's package, if a settings
     * screen can handle it.
     */
    private void startGoogleIntent() {
        if (!isFinishing()) {
            Intent intent;
            try {
                intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:com.google.android.googlequicksearchbox"));
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Offers to open the store listing of the recognition service's app; shown when recognition is
     * unavailable or fails to start.
     */
    private void showSRErrorPopup() {
        UXDialogManager manager = new UXDialogManager.Builder()
                .setTitle(getResources().getString(R.string.sr_error_popup_title))
                .setMessage(getResources().getString(R.string.sr_error_popup_message))
                .setNextButtonText(getResources().getString(R.string.sr_error_popup_ok))
                .setNextButtonListener(this::openGoogleAppInStore)
                .setCancelButtonText(getResources().getString(R.string.sr_error_popup_cancel))
                .showCloseButton()
                .build();
        simplePopupHelper.showUXDialog(this, manager, false);
    }

    /**
     * Expands the goals, then after 300 ms revealGoalRunnable schedules hideGoalRunnable 2000 ms
     * later, which collapses them and starts the chat, about 2.3 s in all.
     */
    private void startChatAndRevealGoals() {
        currentGoalContainerClicked();
        weakHandler.postDelayed(revealGoalRunnable, 300);
    }

    private WeakHandler weakHandler;

    private Runnable revealGoalRunnable = new Runnable() {
        @Override
        public void run() {

            // Each step checks that the activity is alive and no evaluation started, so leaving
            // early never starts the chat.
            if (!isFinishing() && weakHandler != null && !evaluationStarted) {
                weakHandler.removeCallbacks(this);
                weakHandler.postDelayed(hideGoalRunnable, GOAL_VISIBLE_TIME);
            }

        }
    };

    private Runnable hideGoalRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isFinishing() && weakHandler != null && !evaluationStarted) {
                weakHandler.removeCallbacks(this);
                if (isCurrentGoalOpened) {
                    currentGoalContainerClicked();
                }
                startChat();
            }
        }
    };

    /**
     * Locks input, requests help texts and toggles the model-answer slider; ignored during the
     * onboarding or while input is locked.
     */
    @Click(2131428642)
    void showModelAnswers() {
        if (userInteractionEnabled && isEnabled) {
            disableMessaging();
            isHelpClicked = true;

            getHelpTexts();

            modelAnswerClicked();
        }
    }

    /**
     * Guards against a second evaluation; startEvaluation clears it on failure so Retry can run
     * again.
     */
    private boolean evaluationStarted = false;

    private LessonDTO expressionLearnerLesson;
    private boolean expressionLearnerLaunched;

    protected boolean isProUser() {
        return lessonSettingsManager.isProUser();
    }

    @Override
    public boolean isStartFromContentStart() {
        return false;
    }

    @Override
    public RelativeLayout getShopContainer() {
        return shopContainer;
    }

    /**
     * Runs once per attempt: stops the timer, records the completion event, captures the user's
     * skills before the server changes them, stops speech and opens the evaluation screen.
     */
    @Background
    void evaluateLesson() {
        if (evaluationStarted) {
            return;
        }

        if (lessonTimerAvailable() && lessonTimer != null) {
            lessonTimer.stopTimeInLessons();
        }

        evaluationStarted = true;
        Tracker.sendEvent(new Tracker.Event(AnalyticsManager.CTAEvent.LESSON_COMPLETED.name()));

        if (!isSampleLesson()) {
            userSkillsBeforeEvaluation = app.getCurrentUser().getSkillPoint();
        }
        if (textToSpeech != null) {
            textToSpeech.stop();
        }
        showEvaluationLoading();
    }

    private boolean studentGroupFragmentIsBound = false;

    /**
     * A time limit applies only to non-pro users with a limit set, and never once evaluation has
     * started.
     */
    private boolean lessonTimerAvailable() {
        return !lessonSettingsManager.isProUser() && lessonSettingsManager.hasTimeInLessonsLimit() && !evaluationStarted;
    }

    /**
     * After two failed attempts the next call finishes the activity instead of trying again.
     * Sample and regular lessons use separate endpoints; a regular lesson tied to an assignment
     * fetches open assignments before showing results.
     */
    @Background
    void startEvaluation() {
        if (retryCounter >= 2) {
            finish();
            return;
        }
        LessonResult lessonResult = new LessonResult(chatBotManager.getEarnedKeys(), chatBotManager.getProgress());
        if (assignmentId != null) {
            lessonResult.setClassCode(classCode);
            lessonResult.setAssignmentId(assignmentId);
            lessonResult.setSolutionTime(getLessonSolutionTime());
        }
        if (thematicId != -1) {
            lessonResult.setThematicId(thematicId);
        }

        if (isSampleLesson()) {
            sampleTestWebServerService.evaluateSampleLesson(sampleLessonId, lessonResult, new Callback<LessonResultResponse>() {
                @Override
                public void success(LessonResultResponse lessonResultResponse, Response response) {
                    showResult(lessonResultResponse);
                }

                @Override
                public void failure(RetrofitError error) {
                    retryCounter++;
                    evaluationStarted = false;
                    String errorMessage = "";
                    if (error != null && error.getCause() != null) {
                        errorMessage = error.getCause().toString();
                    }
                    handleError(new DialogMessage(errorMessage, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
                        @Override
                        public void onRetry() {
                            if (!isFinishing()) {
                                startEvaluation();
                            }
                        }
                    }));
                }
            });
        } else {
            webServerService.evaluateLesson(lesson.getId(), lessonResult, new Callback<LessonResultResponse>() {
                @Override
                public void success(LessonResultResponse response, Response response2) {
                    if (assignmentId == null) {
                        showResult(response);
                    } else {
                        getOpenAssignments(response);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    retryCounter++;
                    evaluationStarted = false;
                    String errorMessage = "";
                    if (error != null && error.getCause() != null) {
                        errorMessage = error.getCause().toString();
                    }
                    handleError(new DialogMessage(errorMessage, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
                        @Override
                        public void onRetry() {
                            if (!isFinishing()) {
                                startEvaluation();
                            }
                        }
                    }));
                }
            });
        }
    }


    /**
     * Counts failed evaluation attempts; startEvaluation finishes the activity once it reaches 2.
     */
    private int retryCounter = 0;
    /**
     * Ensures only one closing card per conversation; cleared by resetChat, startChat and
     * clearLastMessage.
     */
    private boolean closeMessageAdded = false;
    /**
     * Debounce flag for shopClosed, re-armed 1000 ms after each close.
     */
    private boolean shopCanBeClosed = true;

    /**
     * With a shop present it reshows the sales popup; otherwise the caller's error callback runs,
     * if one was given.
     */
    @Override
    public void onBillingError(ShopErrorCallback shopErrorCallback) {
        if (getShop() != null) {
            getShop().handleFullScreenSalesPopupWithoutUserRefresh();
        } else {
            if (shopErrorCallback != null) {
                shopErrorCallback.onShopError();
            }
        }
    }

    /**
     * With the intro still open, the activity finishes after the keyboard has 300 ms to close;
     * otherwise leaving evaluates the lesson.
     */
    public void onLeaveConfirmed(View v) {
        if (introFragment != null) {
            if (softKeyboardOpened) {
                messageInput.requestFocus();
                hideKeyboard();
            }
            new Handler().postDelayed(this::finish, ANIM_TIME);
        } else {
            evaluateLesson();
        }
    }

    /**
     * Continuing from the timer popup restarts the lesson timer.
     */
    public void onTimerPopupContinue(View v) {
        if (!isFinishing()) {
            startLessonTimer();
        }
    }

    public void onTimerPopupLeave(View v) {
        if (introFragment != null) {
            if (softKeyboardOpened) {
                messageInput.requestFocus();
                hideKeyboard();
            }
            new Handler().postDelayed(this::finish, ANIM_TIME);
        } else {
            evaluateLesson();
        }
    }

    /**
     * Shows the all-stars card unless a closing card is already present.
     */
    public void addStarsCollectedCloseMessage() {
        ChatMessageDTO resetMessage = new ChatMessageDTO(getResources().getString(R.string.ChatMessage_CloseMessage_StarsCollected), ChatMessageStatus.UNSENT, chatThread.getMe().getId(), chatThread.getPartner().getId(), now(), new CloseMessage(false, true, isProUser()));
        if (!closeMessageAdded) {
            addMessageToThread(resetMessage);
            closeMessageAdded = true;
        }
    }

    /**
     * The combined-completion flag picks the card: without it, the end card shows only when
     * progression is complete; with it, the stars-and-ended card shows. Either way only one
     * closing card is added.
     */
    public void addEndCloseMessage() {
        if (!isCompletionAndAllEarningsWillHappen) {
            if (chatBotManager.isProgressionCompleted()) {
                ChatMessageDTO resetMessage = new ChatMessageDTO(getResources().getString(R.string.ChatMessage_CloseMessage_End), ChatMessageStatus.UNSENT, chatThread.getMe().getId(), chatThread.getPartner().getId(), now(), new CloseMessage(true, true, false));
                if (!closeMessageAdded) {
                    addMessageToThread(resetMessage);
                    closeMessageAdded = true;
                }
            }
        } else {
            ChatMessageDTO resetMessage = new ChatMessageDTO(getResources().getString(R.string.ChatMessage_CloseMessage_StarsCollectedAndEnded), ChatMessageStatus.UNSENT, chatThread.getMe().getId(), chatThread.getPartner().getId(), now(), new CloseMessage(isProUser(), true, false));
            if (!closeMessageAdded) {
                addMessageToThread(resetMessage);
                closeMessageAdded = true;
            }
        }
    }

    /**
     * Scrolls to the newest message with a 300 px offset.
     */
    public void scrollToLatestMessage() {
        if (recyclerView != null && layoutManager != null) {
            layoutManager.scrollToPositionWithOffset(0, 300);
        }
    }

    public void showHelpTextsForMessage(ChatMessageDTO message, String displayMessage, SpecialChatMessage specialChatMessage) {
        showHelpTexts(message.getHelpTexts(), displayMessage, specialChatMessage);
    }

    /**
     * Forwards Facebook SDK and login request codes to the evaluation fragment's login fragment,
     * when present.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (com.facebook.FacebookSdk.isFacebookRequestCode(requestCode) || requestCode == UxProfileLoginFragment.LOGIN_DESCRIBE_REQUEST_CODE) {
            if (evaluationFragment != null && evaluationFragment.getLoginFragment() != null) {
                evaluationFragment.getLoginFragment().onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Waits 100 ms so the list has laid out new items before scrolling.
     */
    void scrollToDown() {
        if (recyclerView != null && layoutManager != null) {
            recyclerView.postDelayed(this::scrollToLatestMessage, 100);
        }
    }

    /**
     * Expands the goal panel during onboarding and shows the first button 1800 ms later.
     */
    public void revealGoalsForOnboarding() {
        currentGoalContainerClicked();
        RunTask.statTask(ONBOARDING_SHOW_GOALS, this::showFirstOnboardingCta);
    }

    public void onExitPopupCancel(View v) {
        simplePopupHelper.closeDialogs();
    }

    /**
     * Closes the popup and opens the recognition service app's settings page.
     */
    public void onGooglePermissionPopupNext(List models) {
        if (!isFinishing()) {
            simplePopupHelper.closeDialogs();
            startGoogleIntent();
        }
    }

    /**
     * Opens the store app for the recognition service's app, falling back to the store's web page
     * when no store app handles the request.
     */
    public void openGoogleAppInStore(List models) {
        if (simplePopupHelper != null) {
            simplePopupHelper.closeDialogs();
        }

        try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=com.google.android.googlequicksearchbox")));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.googlequicksearchbox")));
        }
    }

    /**
     * Hides the keyboard when the message field loses focus; focus changes of other views are
     * ignored.
     */
    class MyFocusChangeListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View view, boolean isFocused) {
            if (view.getId() == R.id.messageInput) {
                if (!isFocused) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        }
    }

    /**
     * Dispatches on the menu item's string id. Practice opens the expression lesson only when it
     * is available and lesson time remains; without time, a block-mode timer that has stopped
     * starts looking for its end date and the pro popup shows. The intro restart asks for
     * confirmation first.
     */
    public void onDropDownItemSelected(DropDownModel model) {
        switch (model.getStringResId()) {
            case R.string.ChatBotActivity_DropDown_silent:
                audioToggleClick();

                break;
            case R.string.ChatBotActivity_DropDown_restart:
                resetChat();
                break;
            case R.string.ChatBotActivity_DropDown_speed:
                new SimplePopupHelper().showChatBotSpeedPopup(this, this::onSpeedSelected, this::reloadTTS, chatBotManager.getChatBotSpeakSpeed().ordinal());
                break;
            case R.string.ChatBotActivity_DropDown_practice:
                if (expressionLearnerLesson != null && expressionLearnerLesson.getSubscriptionState() != null && expressionLearnerLesson.getSubscriptionState().equals(SubscriptionState.AVAILABLE)) {
                    if (lessonTimerAvailable() && lessonTimer != null && !lessonTimer.hasTimeToSolveLessons()) {
                        if (!lessonTimer.timerIsTicking()) {
                            if (lessonTimer != null && lessonTimer.getMode() != null && lessonTimer.getMode() == LessonTimer.Mode.BLOCK) {
                                lessonTimer.startLookingForEndDateInLesson();
                            }
                        }
                        initAndShowProPopup(ProPopUpFactory.Type.SPEAK_BOT_EXP_LEARNER_PRO, shopContainer);
                    } else {
                        ContentActivity_.intent(this).lessonType(LessonType.EXPRESSION_LEARNER).id(lesson.getExpressionLessonId()).startFromContentStart(true).title(lesson.getName()).sampleLessonId(isSampleLesson() ? lesson.getExpressionLessonId() : -1).sampleLessonLanguageCode(sampleLessonLanguageCode).start();
                        expressionLearnerLaunched = true;
                    }
                } else {
                    initAndShowProPopup(ProPopUpFactory.Type.SPEAK_BOT_EXP_LEARNER_PRO, shopContainer);
                }
                break;

            case R.string.teachbot_restart_menu_item:
                SimplePopupHelper popupHelper = new SimplePopupHelper();
                popupHelper.showWordInfoDialog(this,
                        getResources().getString(R.string.teachbot_restart_title),
                        getResources().getString(R.string.teachbot_restart_message),
                        getResources().getString(R.string.teachbot_restart_ok),
                        getResources().getString(R.string.teachbot_restart_cancel),
                        0,
                        this::onRestartIntroConfirmed,
                        view -> popupHelper.closeDialogs(), false);
                break;

            case R.string.ChatBotActivity_DropDown_bugreport:
                requestFileWritePermission();
                break;
        }
    }

    /**
     * Canceling the notification bar removes the input trap again.
     */
    public void onInfoBarCancel(View v) {
        if (!isFinishing()) {
            setInputClickTrapVisibility(false);
        }
    }

    /**
     * Wraps the link in an audio asset with id 1 and hands it to the audio manager to load.
     */
    public void playAudio(String url) {
        AssetDTO imageExampleA = new AssetDTO(url, AssetType.AUDIO);
        imageExampleA.setId(1);
        audioManager.loadAudio(imageExampleA);
    }
}
