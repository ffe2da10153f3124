/*
 * A ViewPager that, while swipeable is false, neither intercepts nor handles touches. Pages then
 * change only from code, and child views still get their own touches.
 */
package com.application.xeropan.uielements;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * The expression list's pager; swiping between its pages can be switched off.
 */
public class ExpressionLearnerViewPager extends ViewPager {

    private boolean swipeable = true;

    public ExpressionLearnerViewPager(Context context) {
        super(context);
    }

    public ExpressionLearnerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeable(boolean swipeable) {
        this.swipeable = swipeable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Short-circuit evaluation: when locked, super is never called, so the pager's drag
        // tracking sees no events.
        return swipeable && super.onInterceptTouchEvent(event);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When locked, returning false also leaves the touch unconsumed.
        return swipeable && super.onTouchEvent(event);
    }
}
