/*
 * Runs one lesson from loading to result. init wires the header and the help menu, then either
 * binds the lesson from the intent or fetchLesson loads it in the background; bindLesson turns it
 * into the pages list that backs the pager. Exercises report through addTestResult and next, and
 * the last next calls finishLesson, which shows the evaluation fragment; after its fade-in,
 * startEvaluation sends buildLessonResult to one of the evaluation calls and showResult binds the
 * answer. evaluationStarted gates the end of the lesson, back and the lesson timer, and the timer
 * is stopped and restarted around pause, resume, the shop and the end of the lesson.
 */
package com.application.xeropan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.application.xeropan.core.ServiceBus;
import com.application.xeropan.core.TestFragment;
import com.application.xeropan.core.event.EvolutionEvent;
import com.application.xeropan.core.event.OnBoardingLessonFinishedEvent;
import com.application.xeropan.core.event.PlacementTestSuccessEvent;
import com.application.xeropan.core.event.ProSubscriptionEvent;
import com.application.xeropan.core.event.ShowGrammar;
import com.application.xeropan.core.event.ShowLessonDescriptionEvent;
import com.application.xeropan.core.event.ShowLessonMethodicEvent;
import com.application.xeropan.core.event.TimerClickEvent;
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
import com.application.xeropan.models.SkillRateVM;
import com.application.xeropan.models.content.ContentsVM;
import com.application.xeropan.models.dto.ExpressionResultByTestTypeDTO;
import com.application.xeropan.models.dto.LessonDTO;
import com.application.xeropan.models.dto.PlacementTestResultDTO;
import com.application.xeropan.models.dto.SkillPointDTO;
import com.application.xeropan.models.enums.LessonType;
import com.application.xeropan.models.responses.LessonResultResponse;
import com.application.xeropan.models.tests.LessonResult;
import com.application.xeropan.models.tests.TestDTO;
import com.application.xeropan.models.tests.TestResultModel;
import com.application.xeropan.shop.logic.ShopProvider;
import com.application.xeropan.tests.LessonTimer;
import com.application.xeropan.tests.LessonTimer_;
import com.application.xeropan.tests.TestMotivationController;
import com.application.xeropan.tests.exercise.ExerciseFactory;
import com.application.xeropan.uielements.ContentContainer;
import com.application.xeropan.uielements.ContentContainer_;
import com.application.xeropan.utils.AnimationHelper;
import com.application.xeropan.utils.DialogErrorMessageAdapter;
import com.application.xeropan.utils.DialogMessage;
import com.application.xeropan.utils.RunTask;
import com.application.xeropan.utils.ScrollStateSwitcherViewPager;
import com.application.xeropan.views.ButtonView;
import com.application.xeropan.views.OldLevelUpView;
import com.badoo.mobile.util.WeakHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The lesson player. A lesson is a theory page (its texts, audio and video; left out when the
 * lesson does not start from its content) followed by one page per exercise, in a pager that only
 * moves forward through next(). The answers are collected here; after the last page they are sent
 * for evaluation (retried on failure) and the result is shown in an evaluation screen over the
 * pager. A placement test instead returns the recommended level to its caller.
 *
 * The lesson comes with the intent, or by id (fetched here). The free tier's lesson time runs while
 * a lesson is on screen; when it is used up, the shop opens.
 */
@EActivity(R.layout.activity_content)
public class ContentActivity extends BaseContentActivity implements ContentController {

    /**
     * Result extras: RECOMMENDED_LEVEL on a placement success, PLACEMENT_TEST_SERVER_ERROR set to
     * true on a placement failure, MINIMUM_LEVEL_REACHED when finishContent closes the screen.
     */
    public static final String RECOMMENDED_LEVEL = "recommended_level";
    public static final String PLACEMENT_TEST_SERVER_ERROR = "server_error";
    public static final String MINIMUM_LEVEL_REACHED = "minimum_level_reached";

    /**
     * PAGE_CHANGE_DELAY is the pause in milliseconds before the next page; SHOP_DELAY goes to
     * RunTask.statTask when the time runs out; MAX_EVALUATION_RETRIES caps the evaluation retries.
     */
    static final int PAGE_CHANGE_DELAY = 150;
    static final int SHOP_DELAY = 500;
    static final int MAX_EVALUATION_RETRIES = 2;

    @Extra
    LessonDTO lesson;

    @Extra
    LessonType lessonType;

    @Extra
    int id;

    @Extra
    String title;

    @Extra
    boolean placementTest;

    /**
     * Kept true when the extra is absent, so a lesson with content opens on its theory page unless
     * the caller passes false.
     */
    @Extra
    boolean startFromContentStart = true;

    @Extra
    boolean unknownExpressionExercise;

    @Extra
    boolean showClassMatesResults;

    @Extra
    String assignmentId;

    @Extra
    String classCode;

    /**
     * -1 means no thematic id, and buildLessonResult only sets one when this differs from -1.
     */
    @Extra
    int thematicId = -1;

    @ViewById
    RelativeLayout root;

    @ViewById
    ImageView backButton;

    @ViewById
    ImageView helpButton;

    @ViewById
    TextView lessonTitle;

    @ViewById
    TextView remainingTimeUntilBlockInTest;

    @ViewById
    ProgressBar lessonProgress;

    @ViewById
    View helpMenu;

    @ViewById
    Button helpMenuPrimary;

    @ViewById
    Button helpMenuSecondary;

    @ViewById
    Button helpMenuTertiary;

    @ViewById
    ScrollStateSwitcherViewPager viewPager;

    @ViewById
    FrameLayout resultContainer;

    @ViewById
    RelativeLayout shopContainer;

    /**
     * Pager positions index this list, and the adapter hands out these same fragment objects;
     * testResults gets one entry per addTestResult call, and expressionResults keeps each
     * accumulator once.
     */
    private final List<Fragment> pages = new ArrayList<>();
    private final List<TestResultModel> testResults = new ArrayList<>();
    private final List<ExpressionResultByTestTypeDTO> expressionResults = new ArrayList<>();

    private TestMotivationController testMotivationController;
    private BaseEvaluationFragment evaluationFragment;
    private LessonResultResponse evaluatedLessonResult;
    private SkillPointDTO userSkillsBeforeEvaluation;

    /**
     * motivationMenu decides what the third help item does; evaluationStarted makes the end of the
     * lesson run once; lessonTimerInitialized marks a timer that resume and the shop may restart;
     * lessonStartTime is set in onLoadingDone.
     */
    private boolean motivationMenu = false;
    private boolean evaluationStarted = false;
    private boolean lessonTimerInitialized = false;
    private int evaluationRetryCounter = 0;
    private long lessonStartTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The running flag set here is cleared again in onDestroy.
        testMotivationController = new TestMotivationController(this, app.getSettings());
        weakHandler = new WeakHandler();
        app.getSettings().setContentActivityRunning(true);
    }

    @AfterViews
    void init() {
        // With swiping off, pages move only through next and showNextPage, which keeps the
        // progress bar and the order of the answers in step.
        viewPager.setSwipeAble(false);
        // The explicit title wins, then the intent lesson's name, then an empty text; bindLesson
        // sets the name later only when no title was passed.
        lessonTitle.setText(title != null ? title : lesson != null ? lesson.getName() : "");
        backButton.setOnClickListener(new ContentBackClickListener(this));
        helpButton.setOnClickListener(new ContentHelpClickListener(this));
        helpMenuPrimary.setOnClickListener(new ContentMethodicClickListener(this));
        helpMenuSecondary.setOnClickListener(new ContentDescriptionClickListener(this));
        helpMenuTertiary.setOnClickListener(new ContentGrammarClickListener(this));
        remainingTimeUntilBlockInTest.setOnClickListener(v -> ServiceBus.triggerEvent(new TimerClickEvent(TimerClickEvent.Place.LESSON, "lesson")));
        buildContextMenu();
        // The loading overlay stays up until bindLesson hides it.
        showXLoading(0);
        if (lesson != null) {
            bindLesson(lesson);
        } else {
            fetchLesson();
        }
    }

    /**
     * A sample lesson comes from the sample service, an expression practice of a lesson from its
     * expression exercise, anything else by lesson id.
     */
    @Background
    void fetchLesson() {
        // A lesson that is missing or not valid shows its error message, or an empty one when
        // null; a network failure shows the cause's text, or an empty one.
        Callback<LessonDTO> callback = new Callback<LessonDTO>() {
            @Override
            public void success(LessonDTO lessonDTO, Response response) {
                if (lessonDTO != null && lessonDTO.isValid()) {
                    bindLesson(lessonDTO);
                } else {
                    showLessonError(lessonDTO != null ? lessonDTO.getErrorMessage() : "");
                }
            }

            @Override
            public void failure(RetrofitError error) {
                showLessonError(error != null && error.getCause() != null ? error.getCause().toString() : "");
            }
        };
        // The sample check comes first, so a sample lesson ignores lessonType and id.
        if (isSampleLesson()) {
            sampleTestWebServerService.getSampleLesson(sampleLessonId, callback);
        } else if (lessonType == LessonType.EXPRESSION_LEARNER) {
            webServerService.getExpressionExerciseForLesson(id, callback);
        } else {
            webServerService.getLesson(id, callback);
        }
    }

    private void showLessonError(String message) {
        handleError(new DialogMessage(message, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
            @Override
            public void onRetry() {
                // No new fetch starts once the screen is closing.
                if (!isFinishing()) {
                    fetchLesson();
                }
            }

            @Override
            public void onCancel() {
                finish();
            }
        }));
    }

    /**
     * Builds the pages: the theory page first when the lesson starts from its content and has
     * any, then one page per exercise.
     */
    @UiThread
    void bindLesson(LessonDTO lessonDTO) {
        // A lessonType from the intent is kept; only a missing one is taken from the lesson.
        lesson = lessonDTO;
        if (lessonType == null) {
            lessonType = lesson.getLessonType();
        }
        if (title == null) {
            lessonTitle.setText(lesson.getName());
        }
        // Cleared so that binding again does not append a second copy of the pages.
        pages.clear();
        // Either non-empty contents or non-empty assets is enough: empty contents with two assets
        // still gives a theory page.
        boolean hasContent = lesson.getContents() != null && !lesson.getContents().isEmpty()
                || lesson.getAssets() != null && !lesson.getAssets().isEmpty();
        if (startFromContentStart && hasContent) {
            ContentContainer contentContainer = ContentContainer_.builder().build();
            contentContainer.bind(new ContentsVM(lesson.getContents(), lesson.getAssets()), lesson, 0);
            pages.add(contentContainer);
        }
        if (lesson.getTests() != null) {
            for (TestDTO test : lesson.getTests()) {
                // A test the factory turns into null gets no page and no progress step: five tests
                // with one null and a theory page make five pages.
                TestFragment testFragment = ExerciseFactory.build(test);
                if (testFragment != null) {
                    testFragment.setLesson(lesson);
                    // The id is the page's pager position, counting the theory page: with a theory
                    // page the first exercise gets 1.
                    testFragment.setPageId(pages.size());
                    testFragment.setCustomEventListener(this::updateProgress);
                    pages.add(testFragment);
                }
            }
        }
        // The adapter returns the objects held in pages rather than new ones, so
        // removeLeakedFragmentsBeforeFinish can find them by identity.
        viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages.get(position);
            }

            @Override
            public int getCount() {
                return pages.size();
            }
        });
        // The maximum is at least 1, and progress is the current position plus one: at position 2
        // of 6 pages the bar shows 3 of 6.
        lessonProgress.setMax(Math.max(pages.size(), 1));
        updateProgress();
        hideXLoading(new ContentLoadingDoneCallback(this), false);
    }

    /**
     * The lesson is on screen: its time starts now.
     */
    public void onLoadingDone() {
        // The solution time sent for an assignment is counted from here.
        lessonStartTime = System.currentTimeMillis();
        testVolumeHelper.showLowVolumeHintIfNeeded();
        // A lesson without pages goes straight to evaluation with no answers, and no timer starts.
        if (pages.isEmpty()) {
            finishLesson();
            return;
        }
        startLessonTimer();
    }

    private void updateProgress() {
        lessonProgress.setProgress(viewPager.getCurrentItem() + 1);
    }

    /**
     * The next page, after a short pause; the last page's next ends the lesson.
     */
    public void next() {
        hideHelpMenu();
        buildContextMenu();
        // The page changes PAGE_CHANGE_DELAY milliseconds later; the help menu is reset first so
        // the new page starts with the grammar item.
        weakHandler.postDelayed(new ContentNextPageRunnable(this), PAGE_CHANGE_DELAY);
    }

    public void showNextPage() {
        // The delayed step can arrive after the screen started finishing, so it stops here.
        if (isFinishing()) {
            return;
        }
        int current = viewPager.getCurrentItem();
        // Only the last position ends the lesson: with 4 pages, position 3 calls finishLesson
        // instead of moving on.
        if (current < pages.size() - 1) {
            viewPager.setCurrentItem(current + 1, true);
            updateProgress();
        } else {
            finishLesson();
        }
    }

    public void addTestResult(TestResultModel testResult) {
        testResults.add(testResult);
        updateProgress();
    }

    /**
     * Exercises of these types count as right in the lesson's result whatever the answer was.
     */
    public void addTestResultFixTrue(TestResultModel testResult) {
        // The passed result object itself is changed to right before it is stored.
        testResult.setResult(true);
        addTestResult(testResult);
    }

    /**
     * Each exercise passes the same accumulator after every answer, so it is kept once.
     */
    public void addExpressionResultsByTestType(ExpressionResultByTestTypeDTO expressionResultByTestType) {
        if (!expressionResults.contains(expressionResultByTestType)) {
            expressionResults.add(expressionResultByTestType);
        }
    }

    public TestMotivationController getTestMotivationController() {
        return testMotivationController;
    }

    public int getViewPagerHeight() {
        return viewPager.getHeight();
    }

    @Override
    public RelativeLayout getShopContainer() {
        return shopContainer;
    }

    // region help menu

    /**
     * The help menu: how to solve the exercise, the lesson's content, and its grammar.
     */
    private void buildContextMenu() {
        // Resetting the flag makes the third item show grammar again; next calls this on every
        // page change, so a motivation menu lasts one page.
        motivationMenu = false;
        helpMenuPrimary.setText(R.string.content_help_menu_methodic);
        helpMenuSecondary.setText(R.string.content_help_menu_content);
        helpMenuTertiary.setText(R.string.content_help_menu_grammar);
    }

    /**
     * While a motivation is shown, the menu's last item turns the motivations off.
     */
    public void buildContextMenuForMotivation() {
        motivationMenu = true;
        helpMenuTertiary.setText(R.string.content_help_menu_motivation_off);
    }

    public void onBackClick(View view) {
        onBackPressed();
    }

    public void onHelpClick(View view) {
        // The help button toggles the menu; the menu items and back hide it.
        helpMenu.setVisibility(helpMenu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    public void onMethodicClick(View view) {
        hideHelpMenu();
        ServiceBus.triggerEvent(new ShowLessonMethodicEvent());
    }

    public void onDescriptionClick(View view) {
        hideHelpMenu();
        ServiceBus.triggerEvent(new ShowLessonDescriptionEvent());
    }

    public void onGrammarClick(View view) {
        hideHelpMenu();
        // In motivation mode the third item switches motivations off in the settings instead of
        // showing grammar.
        if (motivationMenu) {
            app.getSettings().setTestMotivationEnabled(false);
        } else {
            ServiceBus.triggerEvent(new ShowGrammar());
        }
    }

    private void hideHelpMenu() {
        helpMenu.setVisibility(View.GONE);
    }

    // endregion

    // region lesson time

    private boolean lessonTimerAvailable() {
        // The timer runs only for a non-sample, non-placement lesson of a non-pro user with a
        // lesson time limit, and never once evaluation has started.
        return !isSampleLesson() && !placementTest && !evaluationStarted
                && !lessonSettingsManager.isProUser() && lessonSettingsManager.hasTimeInLessonsLimit();
    }

    private void startLessonTimer() {
        if (!lessonTimerAvailable()) {
            return;
        }
        // The timer is reused across restarts; onProSubscriptionEvent clears it.
        if (lessonTimer == null) {
            lessonTimer = LessonTimer_.getInstance_(this);
        }
        lessonTimerInitialized = true;
        remainingTimeUntilBlockInTest.setVisibility(View.VISIBLE);
        // The label shows the current remaining time before the first tick.
        remainingTimeUntilBlockInTest.setText(lessonTimer.getFormattedAvailableTime());
        lessonTimer.startTimeInLessons(new LessonTimer.LessonTimerCallback() {
            @Override
            public void provideInitialAvailableTime(String time) {
            }

            @Override
            public void onAvailableTimeTick(String availableTime) {
                remainingTimeUntilBlockInTest.setText(availableTime);
                // Each tick with no time left, while the shop is not showing, schedules the timer
                // callback after SHOP_DELAY.
                if (lessonTimer != null && !lessonTimer.hasTimeToSolveLessons() && !shopIsOnScreen()) {
                    RunTask.statTask(SHOP_DELAY, new ContentTimerCallback(ContentActivity.this));
                }
            }

            @Override
            public void onSessionRestarted() {
            }

            @Override
            public void onRemainingTimeUntilSessionRestartTick(String timeUntilSessionRestarts) {
            }
        }, "lesson");
    }

    /**
     * The shop over the lesson, the one already made when there is one.
     */
    public void showShopScreen() {
        if (isFinishing()) {
            return;
        }
        // A shop fragment made earlier is shown again instead of being built anew.
        if (getShopFragment() != null) {
            showShop();
        } else {
            initShopFragment(shopContainer, ShopProvider.ProvideFor.TIMER);
        }
    }

    @Subscribe
    public void onTimerClickEvent(TimerClickEvent event) {
        // Only the lesson's own timer label triggers this; the timer stops so time does not run
        // while the shop is open.
        if (event != null && event.getPlace() == TimerClickEvent.Place.LESSON) {
            if (lessonTimer != null) {
                lessonTimer.stopTimeInLessons();
            }
            showShopScreen();
        }
    }

    /**
     * Back from the shop: the lesson time runs on, and a lesson whose time is used up ends.
     */
    @Override
    protected void shopClosed() {
        super.shopClosed();
        // During evaluation the close goes to the evaluation screen; otherwise a started timer
        // runs on if time remains, and the lesson closes if not.
        if (evaluationFragment != null) {
            evaluationFragment.onShopClosed();
        } else if (lessonTimerInitialized && lessonTimerAvailable() && lessonTimer != null) {
            if (lessonTimer.hasTimeToSolveLessons()) {
                startLessonTimer();
            } else {
                finish();
            }
        }
    }

    /**
     * The answer of the "why log in" screen goes to the evaluation's login panel, which opened it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == UxProfileLoginFragment.LOGIN_DESCRIBE_REQUEST_CODE && evaluationFragment != null && evaluationFragment.getLoginFragment() != null) {
            evaluationFragment.getLoginFragment().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Subscribe
    public void onProSubscriptionEvent(ProSubscriptionEvent event) {
        // After a purchase the timer is stopped and dropped, and lessonTimerInitialized is cleared
        // so resume and shopClosed no longer restart it.
        if (lessonTimer != null) {
            lessonTimer.stopTimeInLessons();
            lessonTimer = null;
        }
        lessonTimerInitialized = false;
        remainingTimeUntilBlockInTest.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resume restarts only a timer that had been started, and not under the shop;
        // startLessonTimer checks again whether it may run.
        if (lessonTimerInitialized && !shopIsOnScreen()) {
            startLessonTimer();
        }
    }

    @Override
    protected void onPause() {
        // The clock stops while the screen is paused, so time away from the lesson is not counted.
        if (lessonTimer != null && lessonTimerInitialized) {
            lessonTimer.stopTimeInLessons();
        }
        super.onPause();
    }

    // endregion

    // region evaluation

    /**
     * The answers go for evaluation; a placement test waits for its level under the loading
     * screen, any other lesson shows its evaluation screen loading.
     */
    private void finishLesson() {
        // Both the last page's next and an empty lesson arrive here; only the first call
        // evaluates.
        if (evaluationStarted) {
            return;
        }
        evaluationStarted = true;
        if (lessonTimer != null) {
            lessonTimer.stopTimeInLessons();
        }
        remainingTimeUntilBlockInTest.setVisibility(View.GONE);
        if (!isSampleLesson() && app.getCurrentUser() != null) {
            // The skill points are kept from before the evaluation; showResult uses them as the
            // base of the increases, and without them no skill rows are shown.
            userSkillsBeforeEvaluation = app.getCurrentUser().getSkillPoint();
        }
        // A placement test gets no evaluation screen: it evaluates at once under the loading
        // overlay.
        if (placementTest) {
            showXLoading(0);
            startEvaluation();
            return;
        }
        evaluationFragment = isSampleLesson() ? SampleLessonEvaluationFragment_.builder().build() : ChatBotEvaluationFragment_.builder().build();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.resultContainer, evaluationFragment);
        // commitNow attaches the fragment before loading is called on it.
        transaction.commitNow();
        evaluationFragment.loading(lessonType != null ? lessonType : LessonType.LESSON);
        resultContainer.setVisibility(View.VISIBLE);
        // startEvaluation runs from onAnimationFinished, after the fade-in.
        AnimationHelper.alphaFadeInAnimation(resultContainer, new ContentAnimationEndListener(this));
    }

    public void onAnimationFinished() {
        startEvaluation();
    }

    private LessonResult buildLessonResult() {
        LessonResult lessonResult = new LessonResult(testResults, expressionResults);
        // Class data is sent only for an assignment; solution time is whole seconds, so 95,400 ms
        // gives 95.
        if (assignmentId != null) {
            lessonResult.setClassCode(classCode);
            lessonResult.setAssignmentId(assignmentId);
            lessonResult.setSolutionTime((System.currentTimeMillis() - lessonStartTime) / 1000);
        }
        if (thematicId != -1) {
            lessonResult.setThematicId(thematicId);
        }
        return lessonResult;
    }

    @Background
    void startEvaluation() {
        LessonResult lessonResult = buildLessonResult();
        // A placement test is not retried: success returns the level with RESULT_OK, and a failure
        // returns RESULT_CANCELED with the server error flag.
        if (placementTest) {
            webServerService.evaluatePlacementTest(lessonResult, new Callback<PlacementTestResultDTO>() {
                @Override
                public void success(PlacementTestResultDTO placementTestResultDTO, Response response) {
                    Intent data = new Intent();
                    data.putExtra(RECOMMENDED_LEVEL, placementTestResultDTO.getRecommendedLevel());
                    ServiceBus.triggerEvent(new PlacementTestSuccessEvent());
                    setResult(RESULT_OK, data);
                    finish();
                }

                @Override
                public void failure(RetrofitError error) {
                    Intent data = new Intent();
                    data.putExtra(PLACEMENT_TEST_SERVER_ERROR, true);
                    setResult(RESULT_CANCELED, data);
                    finish();
                }
            });
            return;
        }
        Callback<LessonResultResponse> callback = new Callback<LessonResultResponse>() {
            @Override
            public void success(LessonResultResponse response, Response response2) {
                // An assignment's result goes through getOpenAssignments rather than straight to
                // showResult.
                if (assignmentId == null) {
                    showResult(response);
                } else {
                    getOpenAssignments(response);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                onEvaluationFailed(error);
            }
        };
        // An expression learner with id 0 falls through to the branches below: to the expression
        // test when unknownExpressionExercise is set or the lesson's id is 0.
        if (isSampleLesson()) {
            sampleTestWebServerService.evaluateSampleLesson(sampleLessonId, lessonResult, callback);
        } else if (lessonType == LessonType.EXPRESSION_LEARNER && id != 0) {
            webServerService.evaluateExpressionExerciseForLesson(id, lessonResult, callback);
        } else if (unknownExpressionExercise || lesson.getId() == 0) {
            webServerService.evaluateExpressionTest(lessonResult, callback);
        } else {
            webServerService.evaluateLesson(lesson.getId(), lessonResult, callback);
        }
    }

    /**
     * The error dialog offers a retry; after MAX_EVALUATION_RETRIES failures the next attempt
     * closes the lesson.
     */
    private void onEvaluationFailed(RetrofitError error) {
        // The counter never resets: the first failure counts 1, so its retry sends again; the
        // second counts 2, so its retry closes the lesson, giving at most two requests.
        evaluationRetryCounter++;
        String errorMessage = error != null && error.getCause() != null ? error.getCause().toString() : "";
        handleError(new DialogMessage(errorMessage, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
            @Override
            public void onRetry() {
                if (isFinishing()) {
                    return;
                }
                if (evaluationRetryCounter >= MAX_EVALUATION_RETRIES) {
                    finish();
                } else {
                    startEvaluation();
                }
            }

            @Override
            public void onCancel() {
                finish();
            }
        }));
    }

    @UiThread
    @Override
    protected void showResult(LessonResultResponse lessonResultResponse) {
        // Kept for back handling and for the result that finishContent returns.
        evaluatedLessonResult = lessonResultResponse;
        // A sample lesson leaves the current user as it is.
        if (!isSampleLesson() && lessonResultResponse.getUser() != null) {
            app.setUser(lessonResultResponse.getUser());
        }
        // A completed island, or an old level above 0 or an old rank, counts as a rank-up; with
        // only an island the event's type stays null.
        boolean isRankUp = lessonResultResponse.getIslandCompleted() != null;
        OldLevelUpView.EvolutionType evolutionType = null;
        if (lessonResultResponse.getUser() != null && (lessonResultResponse.getUser().getLevel().getOldLevel() > 0
                || lessonResultResponse.getUser().getLevel().getOldRank() != null)) {
            isRankUp = true;
            evolutionType = lessonResultResponse.getUser().getLevel().getOldLevel() > 0
                    ? OldLevelUpView.EvolutionType.LEVEL_UP : OldLevelUpView.EvolutionType.RANK_UP;
        }
        if (isRankUp) {
            ServiceBus.triggerEvent(new EvolutionEvent(evolutionType));
        }
        // The correct count is taken from the answers collected on this device, not from the
        // response.
        int correctAnswers = 0;
        for (TestResultModel testResult : testResults) {
            if (testResult.isResult()) {
                correctAnswers++;
            }
        }
        EvaluateLessonVM evaluateLessonVM = new EvaluateLessonVM(lessonResultResponse.getStars(), testResults.size(), correctAnswers,
                lessonResultResponse.getEarnedCoins(), lessonResultResponse.getLevelPointsIncreased(), isRankUp,
                lessonResultResponse.isMinimumLevelReached());
        // Missing expression counts give 0 active and 0 passive words.
        LearnedWordsVM learnedWordsVM = new LearnedWordsVM(
                lessonResultResponse.getExpressionCount() != null ? lessonResultResponse.getExpressionCount().getActive() : 0,
                lessonResultResponse.getExpressionCount() != null ? lessonResultResponse.getExpressionCount().getPassive() : 0,
                lessonResultResponse.getUser() != null ? lessonResultResponse.getUser().getSkillPoint().getVocabulary().getLevel() : 0,
                Collections.emptyList());
        if (evaluationFragment instanceof SampleLessonEvaluationFragment) {
            learnedWordsVM.setSampleTestExpressions(true);
            ((SampleLessonEvaluationFragment) evaluationFragment).bind(evaluateLessonVM, learnedWordsVM);
        } else if (evaluationFragment instanceof ChatBotEvaluationFragment) {
            LessonSkillsVM skills = null;
            // Skill rows need both the increase and the snapshot from finishLesson; only
            // vocabulary is flagged true.
            if (lessonResultResponse.getIncraseSkillPoints() != null && userSkillsBeforeEvaluation != null) {
                LessonResultResponse.IncreasedSkillPoints increase = lessonResultResponse.getIncraseSkillPoints();
                skills = new LessonSkillsVM(
                        new SkillRateVM(increase.getWriting(), 0, false, userSkillsBeforeEvaluation.getWriting()),
                        new SkillRateVM(increase.getReading(), 0, false, userSkillsBeforeEvaluation.getReading()),
                        new SkillRateVM(increase.getSpeaking(), 0, false, userSkillsBeforeEvaluation.getSpeaking()),
                        new SkillRateVM(increase.getListening(), 0, false, userSkillsBeforeEvaluation.getListening()),
                        new SkillRateVM(increase.getVocabulary(), 0, true, userSkillsBeforeEvaluation.getVocabulary()));
            }
            ((ChatBotEvaluationFragment) evaluationFragment).bind(lessonResultResponse, app.getCurrentUser(), evaluateLessonVM, skills,
                    learnedWordsVM, lesson.getGrammarReferences(), lessonResultResponse.getFriends(), true,
                    lessonType != null ? lessonType : LessonType.LESSON, showClassMatesResults);
        }
    }

    @Override
    public LessonResultResponse getEvaluatedLessonResult() {
        return evaluatedLessonResult;
    }

    @Override
    public void showFullScreenSalesPopup() {
        initAndShowFullScreenSalesPopup(shopContainer);
    }

    @Override
    public void onBillingError(ShopErrorCallback shopErrorCallback) {
        if (getShop() != null) {
            getShop().handleFullScreenSalesPopupWithoutUserRefresh();
        } else if (shopErrorCallback != null) {
            shopErrorCallback.onShopError();
        }
    }

    /**
     * FINISH_WITH_LESSON_RESULT returns RESULT_OK to the caller, saying whether the minimum result
     * was reached (MINIMUM_LEVEL_REACHED); FINISH_RETRY_LESSON opens the same lesson again.
     */
    @Override
    public void finishContent(FinishType finishType, LessonDTO lessonDTO) {
        // The retry starts a new lesson screen with the same extras, then removes this screen's
        // pages and closes it.
        if (finishType == FinishType.FINISH_RETRY_LESSON) {
            ContentActivity_.intent(this)
                    .lesson(lesson)
                    .lessonType(lessonType)
                    .id(id)
                    .title(title)
                    .startFromContentStart(startFromContentStart)
                    .unknownExpressionExercise(unknownExpressionExercise)
                    .sampleLessonId(sampleLessonId)
                    .sampleLessonLanguageCode(sampleLessonLanguageCode)
                    .showClassMatesResults(showClassMatesResults)
                    .assignmentId(assignmentId)
                    .classCode(classCode)
                    .thematicId(thematicId)
                    .start();
            removeLeakedFragmentsBeforeFinish();
            finish();
        } else {
            removeLeakedFragmentsBeforeFinish();
            if (lessonType == LessonType.ONBOARDING_LESSON) {
                ServiceBus.triggerEvent(new OnBoardingLessonFinishedEvent());
            }
            // The flag is false when no result was evaluated.
            setResult(RESULT_OK, new Intent().putExtra(MINIMUM_LEVEL_REACHED, evaluatedLessonResult != null && evaluatedLessonResult.isMinimumLevelReached()));
            finish();
        }
    }

    @Override
    public int getThematicId() {
        return thematicId;
    }

    @Override
    public boolean isStartFromContentStart() {
        return startFromContentStart;
    }

    /**
     * The pager's pages are taken out of the fragment manager before the screen closes.
     */
    public void removeLeakedFragmentsBeforeFinish() {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // Only the pager's own pages are removed, leaving the evaluation and shop fragments; the
        // commit allows state loss because this can run after the state was saved.
        for (Fragment fragment : manager.getFragments()) {
            if (pages.contains(fragment)) {
                transaction.remove(fragment);
            }
        }
        transaction.commitAllowingStateLoss();
    }

    // endregion

    /**
     * Back closes the help menu, then the shop; on the result it is the finish button; otherwise
     * it leaves the lesson (a placement test without a level).
     */
    @Override
    public void onBackPressed() {
        // After evaluation has started and before a result arrives, back does nothing; under the
        // shop it acts only while backPressEnabled.
        if (helpMenu.getVisibility() == View.VISIBLE) {
            hideHelpMenu();
        } else if (shopIsOnScreen()) {
            if (backPressEnabled) {
                closeShopScreen();
            }
        } else if (evaluatedLessonResult != null && evaluationFragment != null) {
            evaluationFragment.clearPendingContinueWithLessonStates();
            evaluationFragment.checkSalesPopupBeforeClose(ButtonView.ButtonType.DONE_BUTTON);
        } else if (!evaluationStarted) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the running flag set in onCreate, and stops the timer and any audio left playing.
        super.onDestroy();
        app.getSettings().setContentActivityRunning(false);
        if (lessonTimer != null) {
            lessonTimer.stopTimeInLessons();
        }
        audioManager.stopAll();
    }
}
