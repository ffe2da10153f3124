/*
 * Shows one lesson's details and starts it. init fills the header from the extras, then either
 * rebinds the saved LessonInfoDTO or fetches it in the background. bind then updates the stars,
 * skills, word list and start button title. A start tap goes through startButtonClicked, which
 * picks the PRO popup, the prerequisite popup or fetchLesson; fetchLesson hands the reply to
 * startLesson or showFetchError on the main thread. The lessonStarting flag blocks repeat taps
 * until onResume, an error, a lock reply or the lesson's return clears it, and that return
 * refetches the info and notifies the opener.
 */
package com.application.xeropan;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.application.xeropan.core.ServiceBus;
import com.application.xeropan.core.XActivity;
import com.application.xeropan.core.event.DailyLessonCloseEvent;
import com.application.xeropan.core.event.ProSubscriptionEvent;
import com.application.xeropan.fragments.LessonDetailsExpressionsFragment;
import com.application.xeropan.fragments.LessonDetailsExpressionsFragment_;
import com.application.xeropan.fragments.TitleBar;
import com.application.xeropan.models.DialogItemVM;
import com.application.xeropan.models.LessonInfoDTO;
import com.application.xeropan.models.dto.ExpressionDTO;
import com.application.xeropan.models.dto.LessonDTO;
import com.application.xeropan.models.enums.LessonType;
import com.application.xeropan.modules.LessonManager;
import com.application.xeropan.modules.LessonManager_;
import com.application.xeropan.modules.tooltip.TooltipManager;
import com.application.xeropan.utils.DialogErrorMessageAdapter;
import com.application.xeropan.utils.DialogMessage;
import com.application.xeropan.utils.ProPopUpFactory;
import com.application.xeropan.utils.SimplePopupHelper;
import com.application.xeropan.utils.UXDialogManager;
import com.application.xeropan.views.UxMainButtonView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.FragmentById;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The details of a lesson, opened from a lesson's info button (library, grammar, chatbots,
 * catalogue, thematic lessons, classroom assignments): the lesson's name and kind, the user's
 * best result (stars), the skills it trains, its words and, for a locked lesson, that it needs
 * PRO. The start button fetches the lesson and starts it; for a locked lesson it offers PRO
 * instead. A chatbot whose word-learner lesson is not solved yet (showSolvePrevLessonsPopup) first
 * offers that lesson. When a lesson started here closes, the result is fetched again and the
 * opening list is told (DailyLessonCloseEvent with parentRequestCode).
 */
@EActivity(R.layout.activity_lesson_details)
public class LessonDetailsActivity extends XActivity {

    /**
     * Request code of the lesson started from this screen.
     */
    public static final int RESOLVE_LESSON = 4300;
    /**
     * Upper bound of the star count: a best result above it is shown capped, so 5 is shown as 3 of
     * 3.
     */
    private static final int MAX_STARS = 3;

    /**
     * When true and expressionLearnerLessonIdForChatbot is non-zero, a start tap first offers that
     * other lesson; cleared once a lesson started here returns.
     */
    @Extra
    protected boolean showSolvePrevLessonsPopup;
    /**
     * Picks restart over start as the button title and, until info arrives, shows the completed
     * text instead of zero stars; bind overwrites it from the fetched best result.
     */
    @Extra
    protected boolean lessonCompleted;
    /**
     * Checked before anything else on a start tap and for the button title; only a PRO
     * subscription event clears it.
     */
    @Extra
    protected boolean lessonLocked;
    /**
     * Passed, together with assignmentId, classRoomCode and thematicId, to
     * LessonManager.startLesson; this screen does not read them otherwise.
     */
    @Extra
    protected boolean showClassMatesResults;
    @Extra
    protected String assignmentId;
    @Extra
    protected String lessonName;
    @Extra
    protected String classRoomCode;
    /**
     * Lesson id that the prerequisite popup fetches instead of lessonId; 0 turns that popup off.
     */
    @Extra
    protected int expressionLearnerLessonIdForChatbot;
    @Extra
    protected int lessonId;
    /**
     * Carried unchanged into the DailyLessonCloseEvent posted when a lesson started here returns.
     */
    @Extra
    protected int parentRequestCode;
    /**
     * Stays -1 unless the opener passes a thematic.
     */
    @Extra
    protected int thematicId = -1;
    @Extra
    protected LessonType lessonType;

    /**
     * Kept across recreation so init can rebind it without a new request; the background fetch
     * overwrites it on each success.
     */
    @InstanceState
    protected LessonInfoDTO lessonInfo;

    @Bean
    protected TooltipManager tooltipManager;

    @ViewById
    protected FrameLayout titleBarContainer;
    @ViewById
    protected FrameLayout ratingContainer;
    @ViewById
    protected FrameLayout skillsContainer;
    @ViewById
    protected FrameLayout expressionsContainer;
    @ViewById
    protected FrameLayout studentGroupContainer;
    @ViewById
    protected FrameLayout classMatesGroupContainer;
    @ViewById
    protected RelativeLayout shopContainer;
    @ViewById
    protected ScrollView scrollView;
    @ViewById
    protected LinearLayout root;
    @ViewById
    protected LinearLayout resultContainer;
    @ViewById
    protected UxMainButtonView startLessonButton;
    @ViewById
    protected View bottomGap;
    @FragmentById
    protected TitleBar titleBar;

    /**
     * Created in init; the prerequisite dialog is shown and closed through it.
     */
    private SimplePopupHelper simplePopupHelper;
    /**
     * Guards against a second start while one is pending; set before each fetchLesson and cleared
     * by onResume, showFetchError, a lock reply and the lesson's return.
     */
    private boolean lessonStarting;

    /**
     * Builds the header from the extras, hides the optional sections until info arrives and wires
     * the start button. A saved lessonInfo is bound at once; otherwise the stars show a
     * placeholder and the info is fetched with rebind on.
     */
    protected void init() {
        simplePopupHelper = new SimplePopupHelper();
        titleBar.init(this, lessonName != null ? lessonName : "");
        // Inflated without attaching, then added after removeAllViews so a repeated init leaves a
        // single rating view.
        View rating = LayoutInflater.from(this).inflate(R.layout.view_lesson_details_rating, ratingContainer, false);
        ratingContainer.removeAllViews();
        ratingContainer.addView(rating);
        ((TextView) rating.findViewById(R.id.lessonDetailsName)).setText(lessonName);
        ((TextView) rating.findViewById(R.id.lessonDetailsType)).setText(lessonType != null ? lessonType.name() : "");
        rating.findViewById(R.id.lessonDetailsLocked).setVisibility(lessonLocked ? View.VISIBLE : View.GONE);
        // Hidden here; bind shows the skills and words sections only when the fetched info has
        // entries.
        skillsContainer.setVisibility(View.GONE);
        expressionsContainer.setVisibility(View.GONE);
        studentGroupContainer.setVisibility(View.GONE);
        classMatesGroupContainer.setVisibility(View.GONE);
        startLessonButton.bind(getString(getStartButtonTitleRes()), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startButtonClicked();
            }
        });
        if (lessonInfo != null) {
            bind(lessonInfo);
        } else {
            // -1 makes bindBestResult show the completed text when the opener reports the lesson
            // done; 0 shows zero stars.
            bindBestResult(lessonCompleted ? -1 : 0);
            fetchLessonInfo(lessonId, true);
        }
    }

    /**
     * Locked wins over completed: a completed but locked lesson still shows the PRO title.
     */
    private int getStartButtonTitleRes() {
        if (lessonLocked) {
            return R.string.lesson_details_unlock_with_pro;
        }
        return lessonCompleted ? R.string.lesson_details_restart : R.string.lesson_details_start;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back to the foreground re-enables start and clears the button's loading state.
        lessonStarting = false;
        if (startLessonButton != null) {
            startLessonButton.resetButton();
        }
    }

    private void startButtonClicked() {
        // Taps while a start is pending are ignored.
        if (lessonStarting) {
            return;
        }
        if (lessonLocked) {
            // Reset because no fetch follows; lessonStarting stays false so the next tap works.
            startLessonButton.resetButton();
            initAndShowProPopup(getProPopupType(), shopContainer);
        } else if (showSolvePrevLessonsPopup && expressionLearnerLessonIdForChatbot != 0) {
            showSolvePreviousLessonPopup();
        } else {
            // Set before the background fetch so further taps are dropped until it ends.
            lessonStarting = true;
            fetchLesson(lessonId);
        }
    }

    /**
     * The PRO popup that fits the lesson's kind.
     */
    private ProPopUpFactory.Type getProPopupType() {
        // A missing type falls back to the catalogue popup.
        if (lessonType == null) {
            return ProPopUpFactory.Type.CATALOGUE_PRO;
        }
        // GRAMMAR_PRACTICE shares the grammar popup; any type not listed gets the catalogue one.
        switch (lessonType) {
            case GRAMMAR:
            case GRAMMAR_PRACTICE:
                return ProPopUpFactory.Type.GRAMMAR_PRO;
            case CHAT_BOT:
                return ProPopUpFactory.Type.SPEAK_BOT_TALK_PRO;
            case EXPRESSION_LEARNER:
                return ProPopUpFactory.Type.SPEAK_BOT_EXP_LEARNER_PRO;
            default:
                return ProPopUpFactory.Type.CATALOGUE_PRO;
        }
    }

    /**
     * Offers the word-learner lesson the chatbot needs; its button starts that lesson instead.
     */
    private void showSolvePreviousLessonPopup() {
        UXDialogManager dialogManager = new UXDialogManager.Builder()
                .setTitle(getString(R.string.lesson_details_solve_previous_title))
                .setMessage(getString(R.string.lesson_details_solve_previous_message))
                .setNextButtonText(getString(R.string.lesson_details_solve_previous_button))
                .setNextButtonListener(new UXDialogManager.DialogWithCheckBoxHandler.DialogNextCallback() {
                    @Override
                    public void onNext(List<DialogItemVM> selectedItems) {
                        // The dialog is closed before the prerequisite lesson is fetched.
                        simplePopupHelper.closeDialogs();
                        lessonStarting = true;
                        // Fetches the prerequisite lesson, not lessonId; if that fails, the retry
                        // asks for the same prerequisite id.
                        fetchLesson(expressionLearnerLessonIdForChatbot);
                    }
                })
                .setCancelCallback(new UXDialogManager.DialogWithCheckBoxHandler.DialogCancelCallback() {
                    @Override
                    public void onCancel() {
                        startLessonButton.resetButton();
                    }
                })
                .showCloseButton()
                .build();
        simplePopupHelper.showUXDialog(this, dialogManager, true);
    }

    @Background
    void fetchLesson(final int fetchedLessonId) {
        // Neither callback branch touches views; both hop to the main thread with runOnUiThread.
        webServerService.getLesson(fetchedLessonId, new Callback<LessonDTO>() {
            @Override
            public void success(final LessonDTO lessonDTO, Response response) {
                runOnUiThread(() -> startLesson(lessonDTO));
            }

            @Override
            public void failure(RetrofitError error) {
                // Uses the cause's text when there is one; a null error or cause gives an empty
                // message.
                final String message = error != null && error.getCause() != null ? error.getCause().toString() : "";
                runOnUiThread(() -> showFetchError(message, fetchedLessonId));
            }
        });
    }

    /**
     * On the main thread.
     */
    void startLesson(LessonDTO lesson) {
        // The reply can arrive after the screen is closing; then nothing happens.
        if (isFinishing()) {
            return;
        }
        // An invalid lesson is reported with its own message and id when present, else an empty
        // message and lessonId, so the retry refetches that id.
        if (lesson == null || !lesson.isValid()) {
            showFetchError(lesson != null && lesson.getErrorMessage() != null ? lesson.getErrorMessage() : "", lesson != null ? lesson.getId() : lessonId);
            return;
        }
        // LessonManager decides whether the lesson may open; the started screen's return comes
        // back here under RESOLVE_LESSON.
        LessonManager_.getInstance_(this).startLesson(this, lesson, RESOLVE_LESSON, new LessonManager.LessonCallback() {
            @Override
            public void onLessonLocked() {
                // A lock reply re-enables start and shows the PRO popup, as a locked tap would.
                lessonStarting = false;
                startLessonButton.resetButton();
                initAndShowProPopup(getProPopupType(), shopContainer);
            }

            @Override
            public void onLessonStarted() {
            }
        }, assignmentId, showClassMatesResults, classRoomCode, thematicId);
    }

    /**
     * On the main thread.
     */
    void showFetchError(String message, final int failedLessonId) {
        if (isFinishing()) {
            return;
        }
        // Start is re-enabled before the dialog, so the button works again if the dialog is closed
        // without retrying.
        lessonStarting = false;
        startLessonButton.resetButton();
        handleError(new DialogMessage(message, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
            @Override
            public void onRetry() {
                // Retry marks a start as pending again and refetches the id that failed, which may
                // be the prerequisite's.
                if (!isFinishing()) {
                    lessonStarting = true;
                    fetchLesson(failedLessonId);
                }
            }
        }));
    }

    /**
     * rebind false only stores the new info.
     */
    @Background
    void fetchLessonInfo(final int infoLessonId, final boolean rebind) {
        // The stored info is replaced on every success; it is bound only when rebind is set and
        // the body is non-null.
        webServerService.getLessonInfo(infoLessonId, new Callback<LessonInfoDTO>() {
            @Override
            public void success(LessonInfoDTO lessonInfoDTO, Response response) {
                // bind is annotated @UiThread, so its view work runs on the main thread whichever
                // thread this callback uses.
                lessonInfo = lessonInfoDTO;
                if (rebind && lessonInfoDTO != null) {
                    bind(lessonInfoDTO);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // The screen still works without the result; it keeps what the opener knew.
            }
        });
    }

    @UiThread
    protected void bind(LessonInfoDTO lessonInfo) {
        // Skips a reply that lands while the screen is closing or before the rating container
        // exists.
        if (isFinishing() || ratingContainer == null) {
            return;
        }
        this.lessonInfo = lessonInfo;
        // Completed means a best result above 0; this also switches the button title to restart
        // further down.
        lessonCompleted = lessonInfo.getBestResult() > 0;
        bindBestResult(lessonInfo.getBestResult());
        bindSkills(lessonInfo.getSkills());
        List<ExpressionDTO> expressions = lessonInfo.getExpressions();
        // Visibility is decided once and reused as the test below.
        expressionsContainer.setVisibility(expressions == null || expressions.isEmpty() ? View.GONE : View.VISIBLE);
        if (expressionsContainer.getVisibility() == View.VISIBLE) {
            // Each bind replaces any earlier word fragment; commitAllowingStateLoss keeps a reply
            // that lands after the state was saved from throwing.
            LessonDetailsExpressionsFragment expressionsFragment = LessonDetailsExpressionsFragment_.builder().build();
            expressionsFragment.bind(expressions, true);
            getSupportFragmentManager().beginTransaction().replace(R.id.expressionsContainer, expressionsFragment).commitAllowingStateLoss();
        }
        // While a start is loading, the button keeps its state; the title is refreshed only when
        // idle.
        if (!startLessonButton.isLoading()) {
            startLessonButton.bindTitle(getString(getStartButtonTitleRes()));
        }
    }

    /**
     * The skills the lesson trains, by name, in one row; hidden when there are none.
     */
    private void bindSkills(List<String> skills) {
        // Cleared first so a rebind does not stack rows.
        skillsContainer.removeAllViews();
        skillsContainer.setVisibility(skills == null || skills.isEmpty() ? View.GONE : View.VISIBLE);
        if (skills == null || skills.isEmpty()) {
            return;
        }
        List<String> names = new ArrayList<>();
        for (String skill : skills) {
            // Looks up a string resource named skill_ plus the skill; getIdentifier returns 0 when
            // none exists, and then the raw text is used, so skill x with no skill_x string shows
            // as x.
            int name = getResources().getIdentifier("skill_" + skill, "string", getPackageName());
            names.add(name != 0 ? getString(name) : skill);
        }
        TextView row = new TextView(this);
        // Names are joined with ", ", so [a, b] becomes a, b inside the skills string.
        row.setText(getString(R.string.lesson_details_skills, TextUtils.join(", ", names)));
        skillsContainer.addView(row);
    }

    /**
     * bestResult -1: completed, stars not known yet.
     */
    private void bindBestResult(int bestResult) {
        // Without a stars view there is nothing to update.
        TextView stars = ratingContainer.findViewById(R.id.lessonDetailsStars);
        if (stars == null) {
            return;
        }
        if (bestResult < 0) {
            stars.setText(R.string.lesson_details_completed);
        } else {
            // bestResult 2 passes 2 and 3 to the format; 7 passes 3 and 3.
            stars.setText(getString(R.string.lesson_details_best_result, Math.min(bestResult, MAX_STARS), MAX_STARS));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only lessons started from this screen are handled.
        if (requestCode == RESOLVE_LESSON) {
            lessonStarting = false;
            // Once any lesson started here has returned, the next start skips the prerequisite
            // popup.
            showSolvePrevLessonsPopup = false;
            // Refetches with rebind on so the stars and title show the new best result.
            fetchLessonInfo(lessonId, true);
            // The lesson screen sets no result of its own; its return means the lesson was closed,
            // so the opening list fetches the lesson's result again.
            ServiceBus.triggerEvent(new DailyLessonCloseEvent(parentRequestCode, DailyLessonCloseEvent.ResultCode.SUCCESS));
            // The opener receives RESULT_OK; LessonListActivity refreshes on its request code
            // whatever the result.
            setResult(RESULT_OK);
        }
    }

    @Subscribe
    public void onProSubscriptionEvent(ProSubscriptionEvent event) {
        // Acts only while the lesson is locked and the event reports a PRO user; any other event
        // is ignored.
        if (event != null && event.isUserPro() && lessonLocked) {
            lessonLocked = false;
            startLessonButton.bindTitle(getString(getStartButtonTitleRes()));
            // The rating view may be absent, so the lock badge is looked up with a null guard.
            View locked = ratingContainer != null ? ratingContainer.findViewById(R.id.lessonDetailsLocked) : null;
            if (locked != null) {
                locked.setVisibility(View.GONE);
            }
        }
    }
}
