package com.application.xeropan.tests.exercise;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.application.xeropan.R;
import com.application.xeropan.core.ServiceBus;
import com.application.xeropan.core.TestFragment;
import com.application.xeropan.core.event.HideHelpCorrectAnswerClickedEvent;
import com.application.xeropan.core.event.ShowOrHideCorrectionEvent;
import com.application.xeropan.core.event.WrongAnswerSelected;
import com.application.xeropan.models.tests.TestResultModel;
import com.application.xeropan.tests.view.TestCorrectionPopupView;
import com.application.xeropan.tests.view.TestHelpContainerView;
import com.application.xeropan.views.Checker;
import com.application.xeropan.views.TestDescription;

import org.androidannotations.annotations.EFragment;

/**
 * What every exercise page has: the description on top, the exercise itself (testContainer), the
 * help that can replace it, the correction popup and the checker at the bottom. A subclass lays out
 * its answer views, tells whether an answer is given and whether it is right, and locks them
 * after checking. Checking records the result, plays the sound, may earn a motivation, shows the
 * correction and turns the checker into Next.
 */
@EFragment
public abstract class ExerciseFragment extends TestFragment {

    protected TestDescription testDescription;
    protected TestCorrectionPopupView correctionView;

    protected abstract int getLayoutRes();

    /**
     * Fills the answer views from the test.
     */
    protected abstract void bindExercise(View view);

    protected abstract boolean hasAnswer();

    protected abstract boolean isAnswerCorrect();

    /**
     * The right answer as the user should see it after a mistake.
     */
    protected String getRightAnswer() {
        return test.getSolution();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutRes(), container, false);
    }

    /**
     * Runs after TestFragment's initBase, once the views exist.
     */
    protected void initExercise() {
        View view = getView();
        testContainer = view.findViewById(R.id.testContainer);
        testHelpContainer = view.findViewById(R.id.testHelpContainer);
        testDescription = view.findViewById(R.id.testDescription);
        correctionView = view.findViewById(R.id.correctionView);
        bottomButton = view.findViewById(R.id.checker);
        testDescription.bind(test.getTitle() != null ? test.getTitle() : test.getInstruction());
        // A tap on the popup toggles it; one on the help closes it (after a wrong answer, showing the right one).
        correctionView.setOnClickListener(v -> ServiceBus.triggerEvent(new ShowOrHideCorrectionEvent()));
        testHelpContainer.setOnClickListener(v -> {
            ServiceBus.triggerEvent(new HideHelpCorrectAnswerClickedEvent());
            if (getStatus() == TestStatus.INCORRECT_NO_FIXED) {
                ServiceBus.triggerEvent(new WrongAnswerSelected(test));
            }
        });
        bindExercise(view);
        setupChecker();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        fragmentIsVisible = isVisibleToUser;
    }

    @Override
    public boolean fragmentIsVisible() {
        return fragmentIsVisible && isAdded();
    }

    /**
     * The checker's check button. Nothing happens before an answer is given or after the exercise
     * is solved.
     */
    public void checkAnswer() {
        if (isSolved() || !hasAnswer()) {
            return;
        }
        boolean correct = isAnswerCorrect();
        setStatus(correct ? TestStatus.CORRECT : TestStatus.INCORRECT_NO_FIXED);
        boolean wordTest = getTestType() == TestResultModel.TestType.WORD_TEST;
        addTestResult(correct, wordTest ? test.getExpressionId() : test.getId());
        if (wordTest) {
            addExpressionResultByTestType(correct, test.getExpressionId());
        }
        if (testMotivationController != null) {
            testMotivationController.onTestAnswered(correct, this);
        }
        disableTouch();
        showCorrection(correct);
        checkerState = CheckerState.NEXT;
        bottomButton.setCheckerToShowNext();
        bottomButton.changeCheckerText(checkerState);
        setSolved(true);
    }

    /**
     * The popup slides in under the exercise; a wrong answer also shows the right one.
     */
    protected void showCorrection(boolean correct) {
        correctionView.bind(correct ? getRightAnswerTitle() : getWrongAnswerTitle(), correct ? null : getRightAnswer(), correct);
        showCorrectAnswerPopup(true);
    }

    /**
     * The bought right answer: shown in the popup as a correction.
     */
    @Override
    public void showCorrectAnswer() {
        correctionView.bind(getWrongAnswerTitle(), getRightAnswer(), false);
        showCorrectAnswerPopup(true);
    }

    public Checker getChecker() {
        return bottomButton;
    }
}
