package com.application.xeropan.fragments;

import com.application.xeropan.interfaces.ClickableStringCallback;

/**
 * Clickable-text callback that calls openTerms on the captured
 * ClassroomJoinDialogActivity when tapped.
 */
public final class ClassroomJoinClickCallbackB implements ClickableStringCallback {

    private final ClassroomJoinDialogActivity classroomJoinDialogActivity;

    public ClassroomJoinClickCallbackB(ClassroomJoinDialogActivity classroomJoinDialogActivity) {
        this.classroomJoinDialogActivity = classroomJoinDialogActivity;
    }

    @Override
    public void execute() {
        this.classroomJoinDialogActivity.openTerms();
    }
}
