package com.application.xeropan.tests;

import android.content.Context;

import com.application.xeropan.R;
import com.application.xeropan.android.Settings;

/**
 * Decides when a lesson shows a motivating message between two exercises: once after the very
 * first wrong answer the user ever gives, and after every CORRECT_STREAK right answers in a row.
 * Nothing is shown while motivation is turned off in the settings.
 */
public class TestMotivationController {

    public interface TestMotivationListener {
        void onShowMotivation(TestMotivationView testMotivationView);
    }

    static final int CORRECT_STREAK = 3;

    private final Context context;
    private final Settings settings;
    private int correctInARow = 0;

    public TestMotivationController(Context context, Settings settings) {
        this.context = context;
        this.settings = settings;
    }

    /**
     * Counts one answer; when it earns a message, the listener (the exercise just answered) gets
     * the view to show before the lesson moves on.
     */
    public void onTestAnswered(boolean correct, TestMotivationListener listener) {
        String message = null;
        if (correct) {
            correctInARow++;
            if (correctInARow % CORRECT_STREAK == 0) {
                message = context.getString(R.string.test_motivation_correct_streak, correctInARow);
            }
        } else {
            correctInARow = 0;
            if (!settings.isFirstWrongAnswerMotivationShown()) {
                settings.setFirstWrongAnswerMotivationShown(true);
                message = context.getString(R.string.test_motivation_first_wrong_answer);
            }
        }
        if (message != null && settings.isTestMotivationEnabled() && listener != null) {
            listener.onShowMotivation(new TestMotivationView(context, message));
        }
    }
}
