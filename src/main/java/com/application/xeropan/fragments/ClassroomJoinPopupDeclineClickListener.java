package com.application.xeropan.fragments;

import android.view.View;

/**
 * Click listener that passes the clicked view to onDeclineClick on the captured
 * ClassroomJoinDialogActivity.
 */
public final class ClassroomJoinPopupDeclineClickListener implements View.OnClickListener {

    private final ClassroomJoinDialogActivity classroomJoinDialogActivity;

    public ClassroomJoinPopupDeclineClickListener(ClassroomJoinDialogActivity classroomJoinDialogActivity) {
        this.classroomJoinDialogActivity = classroomJoinDialogActivity;
    }

    @Override
    public void onClick(View view) {
        this.classroomJoinDialogActivity.onDeclineClick(view);
    }
}
