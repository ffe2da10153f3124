/*
 * Retries a classroom join on request. onRetryRequest calls retryJoin on the JoinCallback captured
 * at construction with the same ClassRoom and reload flag, so each retry repeats the original
 * attempt.
 */
package com.application.xeropan.fragments;

import com.application.xeropan.classroom.model.ClassRoom;
import com.application.xeropan.interfaces.ClassroomRetryCallback;

public final class ClassroomJoinRetryCallback implements ClassroomRetryCallback {

    private final ClassroomJoinDialogActivity.JoinCallback joinCallback;
    private final ClassRoom classRoom;
    /**
     * Replayed as-is on every retry; it cannot change between attempts.
     */
    private final boolean forceReload;

    public ClassroomJoinRetryCallback(ClassroomJoinDialogActivity.JoinCallback joinCallback, ClassRoom classRoom, boolean forceReload) {
        this.joinCallback = joinCallback;
        this.classRoom = classRoom;
        this.forceReload = forceReload;
    }

    @Override
    public void onRetryRequest() {
        this.joinCallback.retryJoin(this.classRoom, this.forceReload);
    }
}
