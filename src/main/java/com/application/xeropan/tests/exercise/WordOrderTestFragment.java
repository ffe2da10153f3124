/*
 * Splits a sentence into word buttons: a tap on a word in the pool appends it to chosenWords and
 * removes its button, and a tap on the sentence takes back the last word. showSentence redraws the
 * sentence text after each change. hasAnswer and isAnswerCorrect compare chosenWords with the
 * answer count and the solution. touchEnabled, set by the lock methods, gates both kinds of tap.
 * Unlike the other exercises, the correction is shown in testCorrectionView rather than in the
 * popup.
 */
package com.application.xeropan.tests.exercise;

import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.xeropan.R;
import com.application.xeropan.views.TestCorrectionView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EFragment;

/**
 * Test type 12: the words of a sentence, mixed; tapping a word moves it into the sentence being
 * built, tapping it there moves it back. Every word must be used; the order is right when the
 * words, joined by spaces, give the test's solution. The correction shows inside the exercise
 * (testCorrectionView).
 */
@EFragment
public class WordOrderTestFragment extends ExerciseFragment {

    protected LinearLayout sentence;
    protected LinearLayout wordPool;
    protected TextView sentenceText;
    protected TestCorrectionView testCorrectionView;
    /**
     * Words in the order they were tapped; the last one is the one a sentence tap gives back.
     */
    private final List<String> chosenWords = new ArrayList<>();
    /**
     * Number of words that must be placed; 0 when the test has no answers.
     */
    private int wordCount = 0;
    private boolean touchEnabled = true;

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_test_word_order;
    }

    @Override
    protected void bindExercise(View view) {
        TextView question = view.findViewById(R.id.testQuestion);
        question.setText(test.getQuestion() != null ? Html.fromHtml(test.getQuestion()) : "");
        sentence = view.findViewById(R.id.sentence);
        sentenceText = view.findViewById(R.id.sentenceText);
        wordPool = view.findViewById(R.id.wordPool);
        testCorrectionView = view.findViewById(R.id.testCorrectionView);
        TextView hint = view.findViewById(R.id.wordOrderHint);
        // The how-to hint is shown on the first few exercises of this type only.
        if (app.getSettings().getTestType12Count() < 3) {
            hint.setVisibility(View.VISIBLE);
            // The count rises only when the hint is shown, so counts 0, 1 and 2 show it, and from
            // the fourth exercise of this type on it stays hidden.
            app.getSettings().increaseTestType12Count();
        }
        wordPool.removeAllViews();
        chosenWords.clear();
        // Duplicate words count separately: answers ["I", "am", "I"] give 3.
        wordCount = test.getAnswers() != null ? test.getAnswers().size() : 0;
        if (test.getAnswers() != null) {
            for (String word : test.getAnswers()) {
                addWordButton(word);
            }
        }
        showSentence();
    }

    /**
     * Each button keeps its own word. A word given back from the sentence gets a new button at the
     * end of the pool, so the pool's order changes as the user works.
     */
    private void addWordButton(final String word) {
        final Button button = new Button(getContext());
        button.setText(word);
        button.setAllCaps(false);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (touchEnabled) {
                    chosenWords.add(word);
                    wordPool.removeView(button);
                    showSentence();
                }
            }
        });
        wordPool.addView(button);
    }

    /**
     * Tapping the sentence gives back its last word.
     */
    private void showSentence() {
        sentenceText.setText(TextUtils.join(" ", chosenWords));
        sentence.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (touchEnabled && !chosenWords.isEmpty()) {
                    addWordButton(chosenWords.remove(chosenWords.size() - 1));
                    showSentence();
                }
            }
        });
    }

    @Override
    protected boolean hasAnswer() {
        // Every word must be placed; with no words, checking never starts.
        return wordCount > 0 && chosenWords.size() == wordCount;
    }

    @Override
    protected boolean isAnswerCorrect() {
        return test.getSolution() != null && TextUtils.join(" ", chosenWords).equals(test.getSolution().trim());
    }

    @Override
    protected void showCorrection(boolean correct) {
        // Unlike the popup, this shows the right answer even when the user was right.
        testCorrectionView.bind(correct ? getRightAnswerTitle() : getWrongAnswerTitle(), getRightAnswer(), correct);
        showCorrectAnswerView();
    }

    @Override
    public void showCorrectAnswer() {
        testCorrectionView.bind(getWrongAnswerTitle(), getRightAnswer(), false);
        showCorrectAnswerView();
    }

    @Override
    protected void disableTouch() {
        touchEnabled = false;
    }

    @Override
    protected void enableTouch() {
        // After solving, touchEnabled stays false, so neither words nor the sentence react.
        touchEnabled = !isSolved();
    }
}
