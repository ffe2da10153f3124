/*
 * Bridges a RunTask timer's completion to AdvertisementActivity, so each complete() call invokes
 * onTimerComplete on the activity given at construction.
 */
package com.application.xeropan;

import com.application.xeropan.utils.RunTask;

public final class AdvertisementTimerCallback implements RunTask.TimerCallback {
    private final AdvertisementActivity activity;

    public AdvertisementTimerCallback(AdvertisementActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void complete() {
        this.activity.onTimerComplete();
    }
}
