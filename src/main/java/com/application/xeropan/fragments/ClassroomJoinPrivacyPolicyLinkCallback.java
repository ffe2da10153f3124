/*
 * Turns a tap on a clickable piece of text into a call on the join dialog, so the dialog keeps the
 * link handling and this object only forwards it.
 */
package com.application.xeropan.fragments;

import com.application.xeropan.interfaces.ClickableStringCallback;

/**
 * Clickable-text callback that calls openPrivacyPolicy on the captured
 * ClassroomJoinDialogActivity when tapped.
 */
public final class ClassroomJoinPrivacyPolicyLinkCallback implements ClickableStringCallback {

    private final ClassroomJoinDialogActivity classroomJoinDialogActivity;

    public ClassroomJoinPrivacyPolicyLinkCallback(ClassroomJoinDialogActivity classroomJoinDialogActivity) {
        this.classroomJoinDialogActivity = classroomJoinDialogActivity;
    }

    @Override
    public void execute() {
        // The activity is not null-checked, so one given as null makes this throw
        // NullPointerException on tap.
        this.classroomJoinDialogActivity.openPrivacyPolicy();
    }
}
