/*
 * The fragment is fixed at construction and complete carries no data, so every expiry of this
 * timer hides loading on that same StartFragment.
 */
package com.application.xeropan.fragments;

import com.application.xeropan.utils.RunTask;

/**
 * Timer callback that calls StartFragment.hideLoading when the timer finishes.
 */
public final class StartFragmentTimerCallback implements RunTask.TimerCallback {

    private final StartFragment startFragment;

    public StartFragmentTimerCallback(StartFragment startFragment) {
        this.startFragment = startFragment;
    }

    @Override
    public void complete() {
        this.startFragment.hideLoading();
    }
}
