/*
 * Forwards a cancel from a check-box dialog to onLoginDialogCancel on the BaseLoginFragment fixed
 * at construction. A null fragment fails with NullPointerException only when onCancel runs.
 */
package com.application.xeropan.fragments;

import com.application.xeropan.utils.UXDialogManager;

public final class BaseLoginDialogCancelCallback implements UXDialogManager.DialogWithCheckBoxHandler.DialogCancelCallback {

    private final BaseLoginFragment baseLoginFragment;

    public BaseLoginDialogCancelCallback(BaseLoginFragment baseLoginFragment) {
        this.baseLoginFragment = baseLoginFragment;
    }

    @Override
    public void onCancel() {
        this.baseLoginFragment.onLoginDialogCancel();
    }
}
