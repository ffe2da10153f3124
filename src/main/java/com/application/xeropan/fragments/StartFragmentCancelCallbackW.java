package com.application.xeropan.fragments;

import com.application.xeropan.utils.UXDialogManager;

/**
 * Dialog cancel callback that forwards cancellation to onGDPRDialogCancelled on the captured
 * StartFragment.
 */
public final class StartFragmentCancelCallbackW implements UXDialogManager.DialogWithCheckBoxHandler.DialogCancelCallback {

    private final StartFragment startFragment;

    public StartFragmentCancelCallbackW(StartFragment startFragment) {
        this.startFragment = startFragment;
    }

    @Override
    public void onCancel() {
        this.startFragment.onGDPRDialogCancelled();
    }
}
