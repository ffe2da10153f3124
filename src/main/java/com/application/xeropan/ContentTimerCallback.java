/*
 * Routes a RunTask timer's completion to ContentActivity, where each complete() call opens the
 * shop screen through showShopScreen.
 */
package com.application.xeropan;

import com.application.xeropan.utils.RunTask;

public final class ContentTimerCallback implements RunTask.TimerCallback {
    private final ContentActivity activity;

    public ContentTimerCallback(ContentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void complete() {
        this.activity.showShopScreen();
    }
}
