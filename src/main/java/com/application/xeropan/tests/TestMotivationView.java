package com.application.xeropan.tests;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.xeropan.R;

/**
 * A motivating message in a speech bubble next to the tutor, shown in place of an exercise
 * (TestFragment.showMotivation).
 */
public class TestMotivationView extends LinearLayout {

    private final TextView bubble;

    public TestMotivationView(Context context, String message) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        inflate(context, R.layout.view_test_motivation, this);
        bubble = findViewById(R.id.motivationBubble);
        bubble.setText(message);
        ImageView tutor = findViewById(R.id.motivationTutor);
        tutor.setImageResource(R.drawable.test_motivation_tutor);
    }

    /**
     * A bubble whose text is wider than the space the view has is limited to that width, so the
     * text wraps inside the bubble.
     */
    public void changeBubbleWidthIfIsNeeded() {
        int available = getWidth() - getPaddingLeft() - getPaddingRight();
        if (available > 0 && bubble.getWidth() > available) {
            ViewGroup.LayoutParams params = bubble.getLayoutParams();
            params.width = available;
            bubble.setLayoutParams(params);
        }
    }

    public String getMessage() {
        return bubble.getText().toString();
    }

    View getBubble() {
        return bubble;
    }
}
