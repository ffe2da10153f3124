package com.application.xeropan;

import com.application.xeropan.presentation.SimpleSuccessCallback;

/**
 * Forwards success() to the activity's onRetry, keeping a strong reference to the
 * activity.
 */
public final class LessonListRetryCallback implements SimpleSuccessCallback {

    private final LessonListActivity activity;

    @Override
    public final void success() {
        this.activity.onRetry();
    }

    public LessonListRetryCallback(LessonListActivity lessonListActivity) {
        this.activity = lessonListActivity;
    }
}
