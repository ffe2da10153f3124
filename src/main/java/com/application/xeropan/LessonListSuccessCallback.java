package com.application.xeropan;

import com.application.xeropan.presentation.SimpleSuccessCallback;

/**
 * Forwards success() to the activity's onActionSuccess, keeping a strong reference to the
 * activity.
 */
public final class LessonListSuccessCallback implements SimpleSuccessCallback {

    private final LessonListActivity activity;

    @Override
    public final void success() {
        this.activity.onActionSuccess();
    }

    public LessonListSuccessCallback(LessonListActivity lessonListActivity) {
        this.activity = lessonListActivity;
    }
}
