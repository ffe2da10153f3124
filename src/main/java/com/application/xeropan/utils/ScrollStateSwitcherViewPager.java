package com.application.xeropan.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose swiping between pages can be switched off (pages then change only from
 * code).
 */
public class ScrollStateSwitcherViewPager extends ViewPager {

    private boolean swipeAble = true;

    public ScrollStateSwitcherViewPager(Context context) {
        super(context);
    }

    public ScrollStateSwitcherViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeAble(boolean swipeAble) {
        this.swipeAble = swipeAble;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return swipeAble && super.onInterceptTouchEvent(event);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return swipeAble && super.onTouchEvent(event);
    }
}
