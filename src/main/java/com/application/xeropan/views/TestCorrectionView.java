/*
 * Fills an inflated correction layout with a title, the right answer and a right or wrong
 * background, and shows or hides it by visibility alone.
 */
package com.application.xeropan.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.xeropan.R;

/**
 * The correction shown inside an exercise after checking (id testCorrectionView): whether the
 * answer was right and the right answer. show and dismiss change only its visibility.
 */
public class TestCorrectionView extends LinearLayout {

    private TextView title;
    private TextView answer;
    /**
     * Becomes true on the first bind and never goes back; show and dismiss leave it as is, so
     * isBound tells whether content was ever set.
     */
    private boolean bound = false;

    public TestCorrectionView(Context context) {
        this(context, null);
    }

    public TestCorrectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.view_test_correction, this);
        title = findViewById(R.id.testCorrectionTitle);
        answer = findViewById(R.id.testCorrectionAnswer);
    }

    public void bind(String titleText, String rightAnswer, boolean correct) {
        title.setText(titleText);
        answer.setText(rightAnswer);
        // Only the background marks right versus wrong; both texts are shown as given.
        setBackgroundResource(correct ? R.drawable.test_correction_right_background : R.drawable.test_correction_wrong_background);
        bound = true;
    }

    public boolean isBound() {
        return bound;
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void dismiss() {
        setVisibility(View.GONE);
    }
}
