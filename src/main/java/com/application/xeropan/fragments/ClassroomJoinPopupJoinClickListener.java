package com.application.xeropan.fragments;

import android.view.View;

/**
 * Click listener that passes the clicked view to onJoinClick on the captured
 * ClassroomJoinDialogActivity.
 */
public final class ClassroomJoinPopupJoinClickListener implements View.OnClickListener {

    private final ClassroomJoinDialogActivity classroomJoinDialogActivity;

    public ClassroomJoinPopupJoinClickListener(ClassroomJoinDialogActivity classroomJoinDialogActivity) {
        this.classroomJoinDialogActivity = classroomJoinDialogActivity;
    }

    @Override
    public void onClick(View view) {
        this.classroomJoinDialogActivity.onJoinClick(view);
    }
}
