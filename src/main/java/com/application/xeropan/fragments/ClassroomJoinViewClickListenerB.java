package com.application.xeropan.fragments;

import android.view.View;

/**
 * Click listener that passes the clicked view to onDeclineClick on the captured
 * ClassroomJoinDialogActivity.
 */
public final class ClassroomJoinViewClickListenerB implements View.OnClickListener {

    private final ClassroomJoinDialogActivity classroomJoinDialogActivity;

    public ClassroomJoinViewClickListenerB(ClassroomJoinDialogActivity classroomJoinDialogActivity) {
        this.classroomJoinDialogActivity = classroomJoinDialogActivity;
    }

    @Override
    public void onClick(View view) {
        this.classroomJoinDialogActivity.onDeclineClick(view);
    }
}
