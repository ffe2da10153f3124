package com.application.xeropan.fragments;

import com.application.xeropan.utils.UXDialogManager;

/**
 * Dialog cancel callback that forwards cancellation to onSwitchToEnglishConfirmed on the captured
 * StartFragment.
 */
public final class StartFragmentCancelCallbackC implements UXDialogManager.DialogWithCheckBoxHandler.DialogCancelCallback {

    private final StartFragment startFragment;

    public StartFragmentCancelCallbackC(StartFragment startFragment) {
        this.startFragment = startFragment;
    }

    @Override
    public void onCancel() {
        this.startFragment.onSwitchToEnglishConfirmed();
    }
}
