/*
 * Shows a question with one radio button per answer string and compares the checked button's text
 * with the solution. ExerciseFragment drives it: bindExercise builds the buttons, hasAnswer and
 * isAnswerCorrect read the checked button when the user checks, and the touch methods lock or
 * unlock every button.
 */
package com.application.xeropan.tests.exercise;

import android.text.Html;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.application.xeropan.R;

import org.androidannotations.annotations.EFragment;

/**
 * Test type 3: a question and its answers; the user picks one, and it is right when it is the
 * test's solution.
 */
@EFragment
public class ChoiceTestFragment extends ExerciseFragment {

    /**
     * Null until bindExercise runs; setOptionsEnabled checks for that.
     */
    protected RadioGroup answerGroup;

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_test_choice;
    }

    @Override
    protected void bindExercise(View view) {
        TextView question = view.findViewById(R.id.testQuestion);
        question.setText(test.getQuestion() != null ? Html.fromHtml(test.getQuestion()) : "");
        answerGroup = view.findViewById(R.id.answerGroup);
        // Clears the buttons first, so binding again does not add a second set of options.
        answerGroup.removeAllViews();
        if (test.getAnswers() != null) {
            for (String answer : test.getAnswers()) {
                RadioButton option = new RadioButton(getContext());
                // Each button gets its own id because the group tracks the checked button by id.
                option.setId(View.generateViewId());
                option.setText(answer);
                answerGroup.addView(option);
            }
        }
    }

    @Override
    protected boolean hasAnswer() {
        return getSelectedAnswer() != null;
    }

    @Override
    protected boolean isAnswerCorrect() {
        String selected = getSelectedAnswer();
        // Exact, case-sensitive match; a null solution is never right, and two identical answer
        // strings would both count as right.
        return selected != null && selected.equals(test.getSolution());
    }

    private String getSelectedAnswer() {
        // With nothing checked the group reports View.NO_ID, the lookup finds no view, and the
        // result is null.
        View selected = answerGroup.findViewById(answerGroup.getCheckedRadioButtonId());
        return selected instanceof RadioButton ? ((RadioButton) selected).getText().toString() : null;
    }

    @Override
    protected void disableTouch() {
        setOptionsEnabled(false);
    }

    @Override
    protected void enableTouch() {
        // Once solved, the options stay locked.
        if (!isSolved()) {
            setOptionsEnabled(true);
        }
    }

    private void setOptionsEnabled(boolean enabled) {
        if (answerGroup != null) {
            for (int i = 0; i < answerGroup.getChildCount(); i++) {
                answerGroup.getChildAt(i).setEnabled(enabled);
            }
        }
    }
}
