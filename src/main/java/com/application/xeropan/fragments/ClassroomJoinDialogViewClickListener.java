/*
 * Turns a view click into a call to the static ClassroomJoinDialogActivity.onDialogViewClick. It
 * supplies the UXDialogManager captured at construction together with the clicked view.
 */
package com.application.xeropan.fragments;

import android.view.View;

import com.application.xeropan.utils.UXDialogManager;

public final class ClassroomJoinDialogViewClickListener implements View.OnClickListener {

    private final UXDialogManager uXDialogManager;

    public ClassroomJoinDialogViewClickListener(UXDialogManager uXDialogManager) {
        this.uXDialogManager = uXDialogManager;
    }

    @Override
    public void onClick(View view) {
        ClassroomJoinDialogActivity.onDialogViewClick(this.uXDialogManager, view);
    }
}
