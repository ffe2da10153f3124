package com.application.xeropan.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.application.xeropan.R;

/**
 * A progress bar (0..100) that shows a change: the part gained fills in a lighter colour first,
 * then the main bar grows over it. The percentage is written next to it.
 */
public class UxProgressChangeView extends FrameLayout {

    private ProgressBar changeProgressBar;
    private TextView changePercentText;
    private ValueAnimator animator;

    public UxProgressChangeView(Context context) {
        this(context, null);
    }

    public UxProgressChangeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_ux_progress_change, this, true);
        changeProgressBar = findViewById(R.id.changeProgressBar);
        changePercentText = findViewById(R.id.changePercentText);
    }

    public void setProgress(int percent) {
        if (animator != null) {
            animator.cancel();
        }
        changeProgressBar.setSecondaryProgress(percent);
        changeProgressBar.setProgress(percent);
        changePercentText.setText(getResources().getString(R.string.profile_percent, percent));
    }

    /**
     * A value below the start (a new level began) is shown as growth from 0.
     */
    public void animateProgress(int beforePercent, int currentPercent, long duration) {
        if (animator != null) {
            animator.cancel();
        }
        int from = currentPercent < beforePercent ? 0 : beforePercent;
        changeProgressBar.setProgress(from);
        changeProgressBar.setSecondaryProgress(currentPercent);
        animator = ValueAnimator.ofInt(from, currentPercent);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                changeProgressBar.setProgress(value);
                changePercentText.setText(getResources().getString(R.string.profile_percent, value));
            }
        });
        animator.start();
    }
}
