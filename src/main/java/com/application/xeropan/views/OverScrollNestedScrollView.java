package com.application.xeropan.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.core.widget.NestedScrollView;

/**
 * NestedScrollView that reports a downward drag made while it is already scrolled to the top.
 * The island uses the amount to pull its content down (a rubber-band effect).
 */
public class OverScrollNestedScrollView extends NestedScrollView {

    public interface OverScrollListener {
        void onOverScroll(int overScrollY);
    }

    private OverScrollListener overScrollListener;
    private float lastTouchY;

    public OverScrollNestedScrollView(Context context) {
        super(context);
    }

    public OverScrollNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OverScrollNestedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOverScrollListener(OverScrollListener overScrollListener) {
        this.overScrollListener = overScrollListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastTouchY = ev.getY();
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Half of each downward finger move at scrollY 0 is reported, so the pull feels heavier than
     * the finger.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getY() - lastTouchY;
                lastTouchY = ev.getY();
                if (getScrollY() == 0 && deltaY > 0 && overScrollListener != null) {
                    overScrollListener.onOverScroll(Math.round(deltaY / 2f));
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }
}
