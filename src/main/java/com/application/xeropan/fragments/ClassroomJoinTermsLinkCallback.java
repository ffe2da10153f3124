/*
 * Forwards a tap on the terms text to the join dialog; the callback has no state besides the
 * activity set once at construction.
 */
package com.application.xeropan.fragments;

import com.application.xeropan.interfaces.ClickableStringCallback;

/**
 * Clickable-text callback that calls openTerms on the captured
 * ClassroomJoinDialogActivity when tapped.
 */
public final class ClassroomJoinTermsLinkCallback implements ClickableStringCallback {

    private final ClassroomJoinDialogActivity classroomJoinDialogActivity;

    public ClassroomJoinTermsLinkCallback(ClassroomJoinDialogActivity classroomJoinDialogActivity) {
        this.classroomJoinDialogActivity = classroomJoinDialogActivity;
    }

    @Override
    public void execute() {
        // The activity must be non-null; otherwise this call throws NullPointerException when the
        // text is tapped.
        this.classroomJoinDialogActivity.openTerms();
    }
}
