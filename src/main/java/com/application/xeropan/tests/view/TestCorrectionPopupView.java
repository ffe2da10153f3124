package com.application.xeropan.tests.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.xeropan.R;

/**
 * The popup under a checked exercise (id correctionView): a title saying whether the answer was
 * right and, after a mistake, the right answer. The exercise slides it in and out
 * (TestFragment.showCorrectAnswerPopup / hideCorrectAnswerPopup); it starts hidden and unbound.
 */
public class TestCorrectionPopupView extends LinearLayout {

    private TextView title;
    private TextView rightAnswer;
    private boolean bound = false;

    public TestCorrectionPopupView(Context context) {
        this(context, null);
    }

    public TestCorrectionPopupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.view_test_correction_popup, this);
        title = findViewById(R.id.correctionPopupTitle);
        rightAnswer = findViewById(R.id.correctionPopupAnswer);
    }

    /**
     * A null answer (the user was right) hides the answer line.
     */
    public void bind(String titleText, String answer, boolean correct) {
        title.setText(titleText);
        setBackgroundResource(correct ? R.drawable.test_correction_right_background : R.drawable.test_correction_wrong_background);
        if (answer != null) {
            rightAnswer.setText(answer);
            rightAnswer.setVisibility(View.VISIBLE);
        } else {
            rightAnswer.setVisibility(View.GONE);
        }
        bound = true;
    }

    public boolean isBound() {
        return bound;
    }

    public String getTitleText() {
        return title.getText().toString();
    }

    public String getAnswerText() {
        return rightAnswer.getVisibility() == View.VISIBLE ? rightAnswer.getText().toString() : null;
    }
}
