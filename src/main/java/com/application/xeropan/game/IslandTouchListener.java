/*
 * Touch listener that hands every touch on its view to IslandFragment.onScrollTouch and returns
 * that result, so the fragment decides whether the event is consumed.
 */
package com.application.xeropan.game;

import android.view.MotionEvent;
import android.view.View;

public final class IslandTouchListener implements View.OnTouchListener {
    private final IslandFragment fragment;

    public IslandTouchListener(IslandFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        return this.fragment.onScrollTouch(view, motionEvent);
    }

}
