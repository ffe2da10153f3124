/*
 * Forwards a checkbox dialog's cancel event from UXDialogManager to GameActivity.onDialogCancel,
 * holding the activity for as long as the dialog keeps this callback.
 */
package com.application.xeropan.game;

import com.application.xeropan.utils.UXDialogManager;

public final class GameActivityDialogCancelCallback implements UXDialogManager.DialogWithCheckBoxHandler.DialogCancelCallback {
    private final GameActivity activity;

    public GameActivityDialogCancelCallback(GameActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel() {
        this.activity.onDialogCancel();
    }
}
