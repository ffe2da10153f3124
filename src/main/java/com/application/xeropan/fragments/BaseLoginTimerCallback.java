/*
 * When the RunTask timer completes, calls onLoginTimerComplete on the BaseLoginFragment stored at
 * construction. The callback carries no timing data of its own.
 */
package com.application.xeropan.fragments;

import com.application.xeropan.utils.RunTask;

public final class BaseLoginTimerCallback implements RunTask.TimerCallback {

    private final BaseLoginFragment baseLoginFragment;

    public BaseLoginTimerCallback(BaseLoginFragment baseLoginFragment) {
        this.baseLoginFragment = baseLoginFragment;
    }

    @Override
    public void complete() {
        this.baseLoginFragment.onLoginTimerComplete();
    }
}
