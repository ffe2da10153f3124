package com.application.xeropan;

import com.application.xeropan.interfaces.ClassroomRetryCallback;
import com.application.xeropan.models.responses.LessonResultResponse;

/**
 * The response is captured at construction, so every retry request replays that same
 * LessonResultResponse through BaseContentActivity.onRetry.
 */
public final class LessonResultRetryCallback implements ClassroomRetryCallback {
    private final BaseContentActivity parent;
    private final LessonResultResponse response;

    public LessonResultRetryCallback(BaseContentActivity parent, LessonResultResponse response) {
        this.parent = parent;
        this.response = response;
    }

    @Override
    public final void onRetryRequest() {
        this.parent.onRetry(this.response);
    }
}
