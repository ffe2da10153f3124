/*
 * Forwards a check-box dialog's Next action, with the list it delivers, to onDialogNext on the
 * ClassroomJoinDialogActivity held since construction. The raw List is passed on unchecked.
 */
package com.application.xeropan.fragments;

import com.application.xeropan.utils.UXDialogManager;

import java.util.List;

public final class ClassroomJoinDialogNextCallback implements UXDialogManager.DialogWithCheckBoxHandler.DialogNextCallback {

    private final ClassroomJoinDialogActivity classroomJoinDialogActivity;

    public ClassroomJoinDialogNextCallback(ClassroomJoinDialogActivity classroomJoinDialogActivity) {
        this.classroomJoinDialogActivity = classroomJoinDialogActivity;
    }

    @Override
    public void onNext(List list) {
        this.classroomJoinDialogActivity.onDialogNext(list);
    }
}
