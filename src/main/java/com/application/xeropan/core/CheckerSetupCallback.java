package com.application.xeropan.core;

import android.view.View;

import com.application.xeropan.tests.exercise.ExerciseFragment;
import com.application.xeropan.views.Checker;

/**
 * Sends the checker's buttons to its exercise: check to the exercise's own check, next through
 * doOnNextButtonClick (a pending motivation first), skip to onSkipButtonClick.
 */
public class CheckerSetupCallback implements Checker.CheckerListener {

    private final TestFragment fragment;

    public CheckerSetupCallback(TestFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckClick(View view) {
        if (fragment instanceof ExerciseFragment) {
            ((ExerciseFragment) fragment).checkAnswer();
        }
    }

    @Override
    public void onNextClick(View view) {
        fragment.doOnNextButtonClick();
    }

    @Override
    public void onSkipClick(View view) {
        fragment.onSkipButtonClick(view);
    }
}
