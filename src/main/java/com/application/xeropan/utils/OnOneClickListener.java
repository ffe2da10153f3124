package com.application.xeropan.utils;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that takes one click: clicks that follow within a second are ignored, so a
 * double tap does not run the action twice.
 */
public abstract class OnOneClickListener implements View.OnClickListener {

    static final long MIN_CLICK_INTERVAL = 1000;

    private long lastClickTime;

    public abstract void onOneClick(View v);

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < MIN_CLICK_INTERVAL) {
            return;
        }
        lastClickTime = now;
        onOneClick(v);
    }
}
