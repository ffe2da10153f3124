package com.application.xeropan.tests.exercise;

import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.application.xeropan.R;

import java.util.Locale;

import org.androidannotations.annotations.EFragment;

/**
 * Test type 14: a question (for example a sentence to translate) and a field for the answer. The
 * answer is right when it matches the test's solution, ignoring case, surrounding spaces, repeated
 * spaces and a closing full stop.
 */
@EFragment
public class WriteTestFragment extends ExerciseFragment {

    protected EditText answerInput;

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_test_write;
    }

    @Override
    protected void bindExercise(View view) {
        TextView question = view.findViewById(R.id.testQuestion);
        question.setText(test.getQuestion() != null ? Html.fromHtml(test.getQuestion()) : "");
        answerInput = view.findViewById(R.id.answerInput);
    }

    @Override
    protected boolean hasAnswer() {
        return !normalize(answerInput.getText().toString()).isEmpty();
    }

    @Override
    protected boolean isAnswerCorrect() {
        return test.getSolution() != null && normalize(answerInput.getText().toString()).equals(normalize(test.getSolution()));
    }

    static String normalize(String text) {
        String normalized = text.trim().replaceAll("\\s+", " ").toLowerCase(Locale.ROOT);
        return normalized.endsWith(".") ? normalized.substring(0, normalized.length() - 1) : normalized;
    }

    @Override
    protected void disableTouch() {
        if (answerInput != null) {
            answerInput.setEnabled(false);
        }
    }

    @Override
    protected void enableTouch() {
        if (answerInput != null && !isSolved()) {
            answerInput.setEnabled(true);
        }
    }
}
