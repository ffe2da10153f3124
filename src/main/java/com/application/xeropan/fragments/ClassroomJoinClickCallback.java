package com.application.xeropan.fragments;

import com.application.xeropan.interfaces.ClickableStringCallback;

/**
 * Clickable-text callback that calls openPrivacyPolicy on the captured
 * ClassroomJoinDialogActivity when tapped.
 */
public final class ClassroomJoinClickCallback implements ClickableStringCallback {

    private final ClassroomJoinDialogActivity classroomJoinDialogActivity;

    public ClassroomJoinClickCallback(ClassroomJoinDialogActivity classroomJoinDialogActivity) {
        this.classroomJoinDialogActivity = classroomJoinDialogActivity;
    }

    @Override
    public void execute() {
        this.classroomJoinDialogActivity.openPrivacyPolicy();
    }
}
