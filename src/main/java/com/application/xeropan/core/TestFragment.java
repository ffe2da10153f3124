/*
 * Base fragment for one exercise page inside a ContentActivity pager. It reports answer results to
 * the activity, drives the bottom Checker button, and cross-fades between the exercise view
 * (testContainer) and a shared side panel (testHelpContainer) that shows grammar, lesson content,
 * method help or a motivation view. It also slides the correction popup in and out. It registers
 * on ServiceBus for its whole lifetime, and most event handlers act only when fragmentIsVisible()
 * returns true, which this class leaves at false for subclasses to override. Subclasses must
 * assign bottomButton, testContainer and testHelpContainer, because the help and motivation
 * methods return without doing anything while any of them is null.
 */
package com.application.xeropan.core;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.application.xeropan.ContentActivity;
import com.application.xeropan.R;
import com.application.xeropan.android.XeropanApplication;
import com.application.xeropan.core.event.CorrectAnswerAvailabilityEvent;
import com.application.xeropan.core.event.CorrectAnswerPuchasedEvent;
import com.application.xeropan.core.event.HideHelpCorrectAnswerClickedEvent;
import com.application.xeropan.core.event.LockMiniGrammarEvent;
import com.application.xeropan.core.event.ShowGrammar;
import com.application.xeropan.core.event.ShowLessonDescriptionEvent;
import com.application.xeropan.core.event.ShowLessonMethodicEvent;
import com.application.xeropan.core.event.ShowOrHideCorrectionEvent;
import com.application.xeropan.core.event.WrongAnswerSelected;
import com.application.xeropan.models.content.ContentTextModel;
import com.application.xeropan.models.dto.ExpressionResultByTestTypeDTO;
import com.application.xeropan.models.dto.LessonDTO;
import com.application.xeropan.models.enums.LessonType;
import com.application.xeropan.models.tests.TestDTO;
import com.application.xeropan.models.tests.TestResultModel;
import com.application.xeropan.tests.LessonSettingsManager;
import com.application.xeropan.tests.TestMotivationController;
import com.application.xeropan.tests.TestMotivationView;
import com.application.xeropan.tests.exercise.ExerciseFactory;
import com.application.xeropan.tests.view.TestCorrectionPopupView;
import com.application.xeropan.tests.view.TestHelpContainerView;
import com.application.xeropan.utils.ProPopUpFactory;
import com.application.xeropan.utils.UiUtils;
import com.application.xeropan.views.Checker;
import com.application.xeropan.views.TestCorrectionView;
import com.application.xeropan.views.TestDescription;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.res.StringArrayRes;
import org.greenrobot.eventbus.Subscribe;

@EFragment
public class TestFragment extends Fragment implements TestMotivationController.TestMotivationListener {
    private static final String TAG = "TestFragment";

    /**
     * Filled from a string-array resource, and only read by getRightAnswerTitle. The array must
     * not be empty, because Random.nextInt(0) throws IllegalArgumentException.
     */
    @StringArrayRes(R.array.test_correction_popup_view_right_answers)
    protected static String[] correctAnswerTitles;

    /**
     * Milliseconds for each slide of the correction popup, in both hideCorrectAnswerPopup and
     * showCorrectAnswerPopup.
     */
    private static final int CORRECT_ANSWER_ANIM_TIME = 600;

    @App
    public XeropanApplication app;
    /**
     * Supplied as a fragment argument. getTestType, getTitle, onSkipButtonClick and the grammar
     * and method handlers dereference it without a null check, so the fragment must be created
     * with it.
     */
    @FragmentArg
    public TestDTO test;
    @Bean
    public XAudioManager audioManager;

    /**
     * Taken from ContentActivity in initBase. This class itself only receives callbacks through
     * onShowMotivation.
     */
    public TestMotivationController testMotivationController;

    protected static final int LENGTH_OF_BR_TAG = 5;
    protected static final int AUDIO_PLAY_DELAY = 500;
    /**
     * Milliseconds for each half of a container cross-fade. The fade-out runs first and the
     * fade-in starts when it ends, so one switch takes about 300 ms.
     */
    protected static final int FADE_DURATION = 150;

    /**
     * NEXT makes the bottom button advance the pager, and BACK_FROM_HELP makes it close the side
     * panel. The field stays null until help, skip or hideHelp sets it, and handleNextButtonClick
     * treats null like BACK_FROM_HELP.
     */
    public enum CheckerState {
        BACK_FROM_HELP,
        NEXT
    }

    /**
     * playSound only has sounds for CORRECT and INCORRECT_NO_FIXED. hideHelp uses NO_CHECKED to
     * decide whether to lower the bottom button again.
     */
    public enum TestStatus {
        NO_CHECKED, CORRECT, INCORRECT_FIXED, INCORRECT_NO_FIXED
    }

    public enum TranslateState {
        TRANSLATE, ORIGINAL
    }

    boolean saved = false;
    /**
     * Starts at NO_CHECKED and changes only through setStatus.
     */
    TestStatus status = TestStatus.NO_CHECKED;

    protected CheckerState checkerState;
    /**
     * Captured once, when the instance is constructed, and never reassigned in this class. The
     * event handlers consult the fragmentIsVisible() method, not this field.
     */
    protected boolean fragmentIsVisible = getUserVisibleHint();
    /**
     * Set by onShowMotivation so that the next press of the bottom button opens the motivation
     * panel instead of advancing. It is cleared when the motivation fade-out finishes.
     */
    protected boolean showMotivation;
    /**
     * Re-entry guard for showMotivation. It is reset when the fade-out ends or is cancelled, or
     * right away when the call turns into hideHelp.
     */
    protected boolean showMotivationInProgress;
    private boolean grammarBuyInProgress = false;
    /**
     * Set just before moving to the next page. It is not read in this class.
     */
    protected boolean audioStopped = false;

    /**
     * True from the start of a popup slide until it ends or is cancelled. While it is true, show
     * and hide requests are dropped rather than queued.
     */
    private boolean correctAnswerPopupAnimating = false;
    /**
     * Drives the toggle in onShowOrHideCorrection, and tells showHelp and showMotivation whether
     * to hide the popup first. showCorrectAnswerView also sets it to true.
     */
    private boolean correctionPopupIsVisible = false;
    /**
     * Once set, it stays true. hideHelp uses it to bring back a popup that was shown earlier but
     * is hidden now.
     */
    private boolean correctionPopUpAlreadyShown = false;
    protected LessonDTO lesson;

    protected FrameLayout testContainer;
    protected Checker bottomButton;
    protected TestHelpContainerView testHelpContainer;
    protected TestMotivationView testMotivationView;
    /**
     * Created lazily by the first addExpressionResultByTestType call, then reused so that results
     * accumulate for the whole page.
     */
    protected ExpressionResultByTestTypeDTO expressionResultByTestType;

    /**
     * Single callback that setSolved fires on every call.
     */
    public interface OnCustomEventListener {
        void onEvent();
    }

    boolean solved = false;
    protected boolean isHelpVisible = false;

    /**
     * Looked up by R.id.checker, separately from bottomButton. onSkipButtonClick dereferences it
     * without a null check.
     */
    private Checker checker;
    OnCustomEventListener mListener;

    public TestDTO getTest() {
        return test;
    }

    /**
     * Registering here and unregistering in onDestroy keeps the bus subscription alive while the
     * view is destroyed. Handlers that touch getView() therefore have to cope with a null view.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ServiceBus.register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        Log.i(TAG, "onCreateView: " + view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ServiceBus.unregister(this);
    }

    @Override
    public void onDestroyView() {
        XLog.i(TAG, "onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public TestResultModel.TestType getTestType() {
        // A nonzero test id marks a lesson test and 0 marks a word test. For example, id 42 gives
        // LESSON_TEST and id 0 gives WORD_TEST.
        return test.getId() != 0 ? TestResultModel.TestType.LESSON_TEST : TestResultModel.TestType.WORD_TEST;
    }

    /**
     * The id argument goes into the test id for lesson tests and into the expression id otherwise.
     * Word-order tests and type 17 go to addTestResultFixTrue, and all other types go to
     * addTestResult. Nothing is reported when the host is not a ContentActivity.
     */
    public void addTestResult(boolean result, int expressionId) {
        TestResultModel testResult = new TestResultModel();
        testResult.setResult(result);
        testResult.setTestType(test.getTestType());
        TestResultModel.TestType type = getTestType();

        if (type.equals(TestResultModel.TestType.LESSON_TEST)) {
            testResult.setTestId(expressionId);
        } else {
            testResult.setExpressionId(expressionId);
        }
        testResult.setType(type);
        if (getActivity() instanceof ContentActivity) {
            if (test.getTestType() == ExerciseFactory.TYPE_WORD_ORDER || test.getTestType() == 17) {
                ((ContentActivity) getActivity()).addTestResultFixTrue(testResult);
            } else {
                ((ContentActivity) getActivity()).addTestResult(testResult);
            }
        }
    }

    /**
     * Keeps one DTO per page, typed by the test type or by 0 when there is no test, and sends the
     * whole DTO to the activity after each call. For example, (true, 5) and then (false, 7) send
     * the same object twice, and the second time it holds success 5 and failure 7.
     */
    public void addExpressionResultByTestType(boolean result, int expressionID) {
        if (expressionResultByTestType == null) {
            expressionResultByTestType = new ExpressionResultByTestTypeDTO(test != null ? test.getTestType() : 0);
        }

        if (result) {
            expressionResultByTestType.addSuccessResult(expressionID);
        } else {
            expressionResultByTestType.addFailedResult(expressionID);
        }
        if (getActivity() instanceof ContentActivity) {
            ((ContentActivity) getActivity()).addExpressionResultsByTestType(expressionResultByTestType);
        }
    }

    public void clear() {
    }

    /**
     * Empty hook. showHelp calls it before the panel appears, and hideHelp calls enableTouch as
     * its first step once the view check has passed.
     */
    protected void disableTouch() {
    }

    protected void enableTouch() {
    }

    /**
     * Entry point for the bottom button. A pending motivation view takes priority over normal
     * handling, once.
     */
    protected void doOnNextButtonClick() {
        if (!showMotivation) {
            handleNextButtonClick();
        } else {
            showMotivation();
        }
    }

    /**
     * With NEXT, it flags the audio as stopped and asks the activity for the next page. Any other
     * state, including null, closes the help panel instead.
     */
    public void handleNextButtonClick() {
        if (checkerState == CheckerState.NEXT) {
            audioStopped = true;
            getContentActivity().next();
        } else {
            hideHelp();
        }
    }

    public int getPageId() {
        return pageId;
    }

    /**
     * Despite its name, hideHelp calls this when status is anything other than NO_CHECKED. By then
     * checkerState is NEXT, so the button keeps its raised position and shows the Next label.
     */
    void handleNoCheckedStateFromHelp() {
        bottomButton.changeCheckerText(checkerState);
        bottomButton.setCheckerToShowNext();
    }

    protected boolean hasAutoCorrect() {
        return false;
    }

    protected boolean hasTranslation() {
        return false;
    }

    /**
     * Only the first click records the skip: it sets NEXT, marks the status INCORRECT_NO_FIXED
     * without a sound, stores a failed result under the test id and marks the page solved. Every
     * click then goes through handleNextButtonClick, so repeated clicks advance without recording
     * again.
     */
    public void onSkipButtonClick(View view) {
        if (!checker.isSkipButtonClicked()) {
            checker.skipButtonClicked();
            checkerState = CheckerState.NEXT;
            setStatus(TestStatus.INCORRECT_NO_FIXED, true);
            addTestResult(false, this.test.getId());
            setSolved(true);
        }
        handleNextButtonClick();
    }

    public void notifyBottomBarGrammarAvailability() {
    }

    /**
     * The event carries a test, and comparing ids keeps other pages that are also subscribed from
     * reacting. showCorrectAnswer is empty here, and the purchase event is fired after it.
     */
    @Subscribe
    public void onClickCorrection(WrongAnswerSelected event) {
        if (fragmentIsVisible() && event.getTest().getId() == test.getId()) {
            showCorrectAnswer();
            ServiceBus.triggerEvent(new CorrectAnswerPuchasedEvent());
        }
    }

    /**
     * Unlike the other handlers, this one has no visibility or test-id check. Any fragment that
     * receives the event runs hideHelp, which returns early when its views are missing.
     */
    @Subscribe
    public void onHideHelpEvent(HideHelpCorrectAnswerClickedEvent event) {
        hideHelp();
    }

    /**
     * The grammar text is bound into the panel before the availability check, so the panel content
     * changes even when the pro popup is shown instead. The popup needs an XActivity host and is
     * anchored to the shop container of ContentActivity.
     */
    @Subscribe
    public void onShowGrammarEvent(ShowGrammar event) {
        if (fragmentIsVisible()) {
            testHelpContainer.bind(TestHelpContainerView.TestHelpContainerType.GRAMMAR, Arrays.asList(new String[] { test.getGrammarHelper() }));
            if (isMiniGrammarAvailable(lesson)) {
                showHelp();
                hideCorrectAnswerPopup();
            } else {
                if (getXActivity() != null) {
                    getXActivity().initAndShowProPopup(ProPopUpFactory.Type.MINI_GRAMMAR_PRO, getShopContainer());
                }
            }
        }
    }

    @Override
    public void onShowMotivation(TestMotivationView testMotivationView) {
        if (testMotivationView != null) {
            this.testMotivationView = testMotivationView;
            this.showMotivation = true;
        }
    }

    /**
     * Toggles only when the correction popup exists and is bound. It is not gated by
     * fragmentIsVisible, and the shown case uses the sliding variant without the drop-in
     * animation.
     */
    @Subscribe
    public void onShowOrHideCorrection(ShowOrHideCorrectionEvent e) {
        if (getView() != null && getView().findViewById(R.id.correctionView) != null
                && ((TestCorrectionPopupView) getView().findViewById(R.id.correctionView)).isBound()) {
            if (correctionPopupIsVisible) {
                hideCorrectAnswerPopup();
            } else {
                showCorrectAnswerPopup(false);
            }
        }
    }

    /**
     * Needs a ContentActivity host. Through setStatus, a sound plays only when both the app
     * island-sound setting and the lesson-sound setting are on, and INCORRECT_FIXED and NO_CHECKED
     * stay silent.
     */
    protected void playSound(TestStatus status) {
        if (getContentActivity().getLessonSettingsManager().isLessonSoundsEnabled()) {
            if (status.equals(TestStatus.CORRECT)) {
                EffectManager.playResource(getContext(), R.raw.correct);
            } else if (status.equals(TestStatus.INCORRECT_NO_FIXED)) {
                EffectManager.playResource(getContext(), R.raw.incorrect);
            }
        }
    }

    public void resetMediaPlayer() {
    }

    public void setCustomEventListener(OnCustomEventListener eventListener) {
        this.mListener = eventListener;
    }

    public void setLesson(LessonDTO lesson) {
        this.lesson = lesson;
    }

    int pageId;

    public void setPageId(int pageId) {
        this.pageId = pageId;
    }

    public void setSaved(boolean saved) {
        this.saved = saved;
    }

    /**
     * The listener fires on every call, even when the value does not change.
     */
    public void setSolved(boolean solved) {
        this.solved = solved;
        if (this.mListener != null) {
            mListener.onEvent();
        }
    }

    public void setStatus(TestStatus status) {
        setStatus(status, false);
    }

    /**
     * skip=true records the status without any sound, as onSkipButtonClick does.
     */
    public void setStatus(TestStatus status, boolean skip) {
        this.status = status;
        if (app.getSettings().getIslandSoundsEnabled() && !skip) {
            playSound(status);
        }
    }

    /**
     * Runs once the views are bound. It picks up the controller and checker only when hosted by a
     * ContentActivity. getContentActivity casts without checking, so it yields null only when
     * there is no activity.
     */
    @AfterViews
    protected void initBase() {
        if (getContentActivity() != null) {
            testMotivationController = getContentActivity().getTestMotivationController();
            checker = getView().findViewById(R.id.checker);
        }
    }

    /**
     * Looks the checker up again from the current view and hands it the lesson and a callback
     * bound to this fragment. Call setLesson first, or the checker gets a null lesson.
     */
    public void setupChecker() {
        if (getView() != null) {
            checker = getView().findViewById(R.id.checker);
            if (checker != null) {
                checker.setup(lesson, new CheckerSetupCallback(this));
            }
        }
    }

    /**
     * The popup check has to come before showCorrectAnswerView, because that call sets
     * correctionPopupIsVisible to true. For example, if help was opened before checking, without
     * auto-correct, the status is still NO_CHECKED: the correction view is dismissed again and the
     * button is lowered through HelpDownAnimCallback.
     */
    public void hideHelp() {
        if (bottomButton == null || testContainer == null || testHelpContainer == null) {
            return;
        }
        enableTouch();
        ServiceBus.triggerEvent(new CorrectAnswerAvailabilityEvent(true));
        if (!correctionPopupIsVisible && correctionPopUpAlreadyShown) {
            showCorrectAnswerPopup(false);
        }

        showCorrectAnswerView();

        checkerState = CheckerState.NEXT;
        if (hasAutoCorrect()) {
            if (getStatus().equals(TestStatus.NO_CHECKED)) {
                bottomButton.downAnim(new AutoCorrectDownAnimCallback(this));
            } else {
                handleNoCheckedStateFromHelp();
            }
        } else {
            if (getStatus().equals(TestStatus.NO_CHECKED)) {
                hideCorrectAnswerView();
                bottomButton.downAnim(new HelpDownAnimCallback(this));
            } else {
                handleNoCheckedStateFromHelp();
            }
        }

        hideHelpAnim();
    }

    /**
     * Reverse of the showHelp fade. The help panel fades out first, and only when that ends does
     * the exercise view fade in, while visibilities are swapped and isHelpVisible is cleared.
     */
    protected void hideHelpAnim() {
        final Animator fadeIn = ObjectAnimator.ofFloat(testContainer, "alpha", 0.0f, 1.0f);
        Animator fadeOut = ObjectAnimator.ofFloat(testHelpContainer, "alpha", 1.0f, 0.0f);
        fadeOut.setDuration(FADE_DURATION);
        fadeIn.setDuration(FADE_DURATION);
        fadeOut.start();
        fadeOut.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                fadeIn.start();
                testContainer.setVisibility(View.VISIBLE);
                testHelpContainer.setVisibility(View.GONE);
                isHelpVisible = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Switches the bottom button to Check with the label for the current state, and raises it with
     * forceUpAnim.
     */
    public void showCheckButton() {
        bottomButton.setCheckerToShowCheck();
        bottomButton.changeCheckerText(checkerState);
        bottomButton.forceUpAnim();
    }

    /**
     * Seeds with the current millisecond and picks an index in [0, length). For example, four
     * titles give an index from 0 to 3.
     */
    protected String getRightAnswerTitle() {
        Random r = new Random(System.currentTimeMillis());
        int i = r.nextInt(correctAnswerTitles.length);
        return correctAnswerTitles[i];
    }

    public void buyGrammarHelper() {
    }

    public void showCorrectAnswer() {
    }

    /**
     * Choice and write exercises slide correctionView right by the screen width over 600 ms and
     * then set it to GONE. Other types dismiss testCorrectionView instead, and a null test does
     * nothing. The visible flag is cleared before the slide, and the request is ignored while
     * another slide is running or while the view is not visible.
     */
    @UiThread
    public void hideCorrectAnswerPopup() {
        if (test != null && test.getTestType() == ExerciseFactory.TYPE_CHOICE
                || test != null && test.getTestType() == ExerciseFactory.TYPE_WRITE) {
            final View correctionView = getView().findViewById(R.id.correctionView);
            if (correctionView != null) {
                if (!correctAnswerPopupAnimating) {
                    if (correctionView.getVisibility() == View.VISIBLE) {
                        correctionPopupIsVisible = false;
                        ObjectAnimator animation = ObjectAnimator.ofFloat(correctionView, "translationX", 0.0f, UiUtils.getWidth(getContext()));
                        animation.setDuration(CORRECT_ANSWER_ANIM_TIME);
                        animation.setInterpolator(new OvershootInterpolator());
                        animation.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {
                                correctionView.setVisibility(View.VISIBLE);
                                correctAnswerPopupAnimating = true;
                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {
                                correctionView.setVisibility(View.GONE);
                                correctAnswerPopupAnimating = false;
                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {
                                correctAnswerPopupAnimating = false;
                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {

                            }
                        });
                        animation.start();
                    }
                }
            }
        } else if (test != null) {
            hideCorrectAnswerView();
        }
    }

    public void showCorrectAnswerPopup() {
        showCorrectAnswerPopup(true);
    }

    /**
     * Both flags are set before any animation, even in the non-animated branch when nothing moves.
     * animate=true drops the view from 1000 px above. Otherwise the view slides back in from the
     * right, but only when getX() is nonzero, as it is after hideCorrectAnswerPopup has shifted
     * it. A null fragment view is caught and logged.
     */
    @UiThread
    public void showCorrectAnswerPopup(boolean animate) {
        try {
            final View correctionView = getView().findViewById(R.id.correctionView);
            if (correctionView != null) {
                if (!correctAnswerPopupAnimating) {
                    correctionPopupIsVisible = true;
                    correctionPopUpAlreadyShown = true;
                    if (animate) {
                        ObjectAnimator animation = ObjectAnimator.ofFloat(correctionView, "translationY", -1000.0f, 0.0f);
                        animation.setDuration(CORRECT_ANSWER_ANIM_TIME);
                        animation.setInterpolator(new OvershootInterpolator());
                        animation.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {
                                correctionView.setVisibility(View.VISIBLE);
                                correctAnswerPopupAnimating = true;
                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {
                                correctAnswerPopupAnimating = false;
                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {
                                correctAnswerPopupAnimating = false;
                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {

                            }
                        });
                        animation.start();
                    } else {
                        if (correctionView.getX() != 0.0f) {
                            ObjectAnimator animation = ObjectAnimator.ofFloat(correctionView, "translationX", UiUtils.getWidth(getContext()), 0.0f);
                            animation.setDuration(CORRECT_ANSWER_ANIM_TIME);
                            animation.setInterpolator(new OvershootInterpolator());
                            animation.addListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animator) {
                                    correctAnswerPopupAnimating = true;
                                    correctionView.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onAnimationEnd(Animator animator) {
                                    correctAnswerPopupAnimating = false;
                                }

                                @Override
                                public void onAnimationCancel(Animator animator) {
                                    correctAnswerPopupAnimating = false;
                                }

                                @Override
                                public void onAnimationRepeat(Animator animator) {

                                }
                            });
                            animation.start();
                        }
                    }
                }
            }
        } catch (NullPointerException e) {
            Log.d("CORRECTIONVIEW", "fragment view is null");
        }
    }

    /**
     * Marks the popup visible even when the view is absent or unbound. A missing fragment view is
     * swallowed.
     */
    public void showCorrectAnswerView() {
        correctionPopupIsVisible = true;
        try {
            View view = getView().findViewById(R.id.testCorrectionView);
            if (view instanceof TestCorrectionView && ((TestCorrectionView) view).isBound()) {
                ((TestCorrectionView) view).show();
            }
        } catch (NullPointerException ignored) {}
    }

    /**
     * Dismisses the view whether or not it is bound, and leaves correctionPopupIsVisible
     * unchanged.
     */
    public void hideCorrectAnswerView() {
        try {
            View view = getView().findViewById(R.id.testCorrectionView);
            if (view instanceof TestCorrectionView) {
                ((TestCorrectionView) view).dismiss();
            }
        } catch (NullPointerException ignored) {}
    }

    /**
     * Prefers the lesson settings of the activity, and falls back to the app-wide lesson-sound
     * setting when there is no ContentActivity or manager.
     */
    public boolean isAutoPlayEnabled() {
        if (getContentActivity() != null && getContentActivity().getLessonSettingsManager() != null) {
            return getContentActivity().getLessonSettingsManager().isLessonSoundsEnabled();
        }
        return app.getSettings().getLessonSoundsEnabled();
    }

    public boolean fragmentIsVisible() {
        // Returns false in this class, so the handlers gated on it do nothing unless a subclass
        // overrides it.
        return false;
    }

    public CheckerState getCheckerState() {
        return checkerState;
    }

    protected ContentActivity getContentActivity() {
        return (ContentActivity) getActivity();
    }

    public TestStatus getStatus() {
        return status;
    }

    public String getTitle() {
        return test.getTitle();
    }

    protected String getWrongAnswerTitle() {
        return getResources().getString(R.string.test_correction_popup_view_wrong_answer);
    }

    public boolean isSaved() {
        return saved;
    }

    public boolean isSolved() {
        return solved;
    }

    protected XAudioManager getAudioManager() {
        return audioManager;
    }

    /**
     * Checks run in order. Sample and onboarding lessons, a time-in-lessons limit, and pro status
     * each allow access. Otherwise access lasts only until the free mini grammar has been used.
     * For example, a non-pro user without a limit gets true once; showHelp then locks it, and
     * later requests show the pro popup.
     */
    private boolean isMiniGrammarAvailable(LessonDTO lesson) {
        LessonSettingsManager lessonSettingsManager = null;
        if (getContentActivity() != null) {
            lessonSettingsManager = getContentActivity().getLessonSettingsManager();
        }

        if (lesson != null && (lesson.isSampleLesson() || lesson.getLessonType() != null && lesson.getLessonType().equals(LessonType.ONBOARDING_LESSON))) {
            return true;
        }

        if (lessonSettingsManager != null && lessonSettingsManager.hasTimeInLessonsLimit()) {
            return true;
        }

        if (app.getCurrentUser() != null && app.getCurrentUser().getState().getPayment().isProStatus()) {
            return true;
        }
        if (app.getSettings().isFirstFreeMiniGrammarShowed()) {
            return false;
        }
        return true;
    }

    /**
     * Broadcasts the lock for this lesson and stores the used flag twice: in local settings and,
     * when hosted by an XActivity, as an option.
     */
    private void lockFreeMiniGrammar() {
        ServiceBus.triggerEvent(new LockMiniGrammarEvent(lesson));
        app.getSettings().setFirstFreeMiniGrammarShowed(true);
        if (getXActivity() != null) {
            getXActivity().setOption("first_free_mini_grammar_showed", 1);
        }
    }

    private XActivity getXActivity() {
        if (getActivity() instanceof XActivity) {
            return (XActivity) getActivity();
        }
        return null;
    }

    private View getShopContainer() {
        if (getActivity() instanceof ContentActivity) {
            return ((ContentActivity) getActivity()).getShopContainer();
        }
        return null;
    }

    /**
     * Sizes the panel to the pager before it appears. The cast assumes a ContentActivity host.
     */
    private void passViewPagerHeight() {
        ContentActivity contentActivity = (ContentActivity) getActivity();
        testHelpContainer.setViewPagerHeight(contentActivity.getViewPagerHeight());
    }

    /**
     * Does nothing when the panel is already open or a view is missing. Otherwise it hides the
     * popup, raises the button as Back, and switches the state to BACK_FROM_HELP before the fade.
     * When the fade ends, sample lessons return before the free mini grammar is locked and before
     * isHelpVisible is set. Every help type opened here, not only grammar, locks the free mini
     * grammar the first time.
     */
    public void showHelp() {
        if (checkerState == CheckerState.BACK_FROM_HELP || bottomButton == null || testContainer == null || testHelpContainer == null) {
            return;
        }

        disableTouch();

        passViewPagerHeight();

        if (correctionPopupIsVisible) {
            hideCorrectAnswerPopup();
        }

        bottomButton.upAnimToShowBack();
        bottomButton.setCheckerToShowNext();
        checkerState = CheckerState.BACK_FROM_HELP;
        bottomButton.changeCheckerText(checkerState);

        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(testContainer, "alpha", 1.0f, 0.0f);
        final Animator fadeIn = ObjectAnimator.ofFloat(testHelpContainer, "alpha", 0.0f, 1.0f);
        fadeOut.setDuration(FADE_DURATION);
        fadeIn.setDuration(FADE_DURATION);
        fadeOut.start();
        fadeOut.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                testContainer.setVisibility(View.GONE);
                testHelpContainer.setVisibility(View.VISIBLE);
                fadeIn.start();
                if (lesson != null && lesson.isSampleLesson()) {
                    return;
                }
                if (!app.getSettings().isFirstFreeMiniGrammarShowed()) {
                    lockFreeMiniGrammar();
                }
                isHelpVisible = true;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    public void showMotivation() {
        showMotivation(false);
    }

    /**
     * When help is open, this only closes it. checkerState is left unchanged, so with NEXT the
     * following button press advances the pager instead of closing the panel. skipPreAnimation
     * delays the fade-in by 200 ms. The help panel is reset to alpha 0 before it becomes visible,
     * and a one-shot layout listener adjusts the bubble width after the motivation view is laid
     * out.
     */
    public void showMotivation(boolean skipPreAnimation) {
        if (bottomButton == null || testContainer == null) {
            return;
        }
        if (testHelpContainer == null) {
            return;
        }
        if (showMotivationInProgress) {
            return;
        }
        showMotivationInProgress = true;
        if (checkerState == CheckerState.BACK_FROM_HELP) {
            showMotivationInProgress = false;
            hideHelp();
            return;
        }
        if (testMotivationView != null) {
            testHelpContainer.removeAllViews();
            testHelpContainer.addView(testMotivationView);
        }
        passViewPagerHeight();

        if (correctionPopupIsVisible) {
            hideCorrectAnswerPopup();
        }
        bottomButton.upAnimToShowBack();
        bottomButton.setCheckerToShowNext();
        bottomButton.changeCheckerText(checkerState);

        testDescriptionUp();

        final Animator fadeOut = ObjectAnimator.ofFloat(testContainer, "alpha", 1.0f, 0.0f);
        final Animator fadeIn = ObjectAnimator.ofFloat(testHelpContainer, "alpha", 0.0f, 1.0f);

        fadeOut.setDuration(FADE_DURATION);
        fadeIn.setDuration(FADE_DURATION);

        if (skipPreAnimation) {
            fadeIn.setStartDelay(200);
        }
        fadeOut.start();
        fadeOut.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                hideCorrectAnswerView();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (testHelpContainer != null) {
                    testContainer.setVisibility(View.GONE);
                    View view = getView().findViewById(R.id.correctionView);
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                    testHelpContainer.setAlpha(0.0f);
                    testHelpContainer.setVisibility(View.VISIBLE);
                    fadeIn.start();
                    showMotivation = false;
                    ViewTreeObserver viewTreeObserver = testHelpContainer.getViewTreeObserver();
                    viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            if (testMotivationView != null) {
                                testMotivationView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                testMotivationView.changeBubbleWidthIfIsNeeded();
                            }
                        }
                    });

                    showMotivationInProgress = false;
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                showMotivationInProgress = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        // getXActivity is non-null only for an XActivity, so this cast succeeds only for a
        // ContentActivity host.
        if (getXActivity() != null && getXActivity() instanceof ContentActivity) {
            ((ContentActivity) getXActivity()).buildContextMenuForMotivation();
        }
    }

    @Subscribe
    public void onShowLessonDescriptionEvent(ShowLessonDescriptionEvent e) {
        // Needs a non-null lesson and is skipped while help is showing. Each content joins title,
        // text and short description, leaving out null parts. When the result contains
        // contentTranslation, the marked paragraph becomes a span and every closing p tag becomes
        // a closing span. For example, title A and text with the marked paragraph B give A plus a
        // span with id contentTranslation around B.
        if (fragmentIsVisible() && !isHelpVisible && lesson.getContents() != null) {
            List<String> contentString = new ArrayList<>();
            for (ContentTextModel contentTextModel : lesson.getContents()) {
                String content = "";
                content = content + (contentTextModel.getTitle() != null ? contentTextModel.getTitle() : "");
                content = content + (contentTextModel.getText() != null ? contentTextModel.getText() : "");
                content = content + (contentTextModel.getShortDescription() != null ? contentTextModel.getShortDescription() : "");
                if (content.contains("contentTranslation")) {
                    String str = "<span id=\"contentTranslation\">";
                    content = content.replaceAll("<p id=\"contentTranslation\">", str);
                    content = content.replaceAll("</p>", "</span>");
                }
                contentString.add(content);
            }
            testHelpContainer.bind(TestHelpContainerView.TestHelpContainerType.LESSON_CONTENT, contentString);
            showHelp();
        }
    }

    @Subscribe
    public void onShowLessonMethodicEvent(ShowLessonMethodicEvent e) {
        // The instruction is looked up as a string resource named "TestInfo." plus the
        // instruction. Its {{content}} placeholder is replaced with the lesson contents rendered
        // from HTML to plain text. A null instruction, or no matching resource, shows nothing.
        if (fragmentIsVisible()) {
            String str = test.getInstruction();
            String content = lesson.getContentsAppended();
            if (str != null) {
                int id = UiUtils.getStringResName(getContext(), "TestInfo." + str);
                if (id != 0) {
                    str = getResources().getString(id);
                    if (content != null) {
                        str = str.replace("{{content}}", Html.fromHtml(content).toString());
                    }
                    testHelpContainer.bind(TestHelpContainerView.TestHelpContainerType.METHODIC, Collections.singletonList(str));
                    showHelp();
                }
            }
        }
    }

    /**
     * Lowers the description and makes the settings icon in the title bar visible again if it was
     * hidden.
     */
    public void testDescriptionDown() {
        if (getView() != null) {
            if (getView().findViewById(R.id.testDescription) != null) {
                ((TestDescription) getView().findViewById(R.id.testDescription)).downAnim();
            }
        }
        if (getXActivity() != null) {
            if (getXActivity().getTitleBar() != null) {
                if (!getXActivity().getTitleBar().isSettingsIconVisible()) {
                    getXActivity().getTitleBar().setSettingsVisibility(true);
                }
            }
        }
    }

    /**
     * Called by showMotivation before the fade. Unlike testDescriptionDown, it leaves the settings
     * icon alone.
     */
    public void testDescriptionUp() {
        if (getView() != null) {
            if (getView().findViewById(R.id.testDescription) != null) {
                ((TestDescription) getView().findViewById(R.id.testDescription)).upAnim();
            }
        }
    }
}
