/*
 * Bound to one StartFragment at construction. The list is passed on unchecked and unchanged, so
 * its element type is whatever the dialog delivers, and a null fragment fails only when Next is
 * pressed.
 */
package com.application.xeropan.fragments;

import com.application.xeropan.utils.UXDialogManager;

import java.util.List;

/**
 * Dialog next callback that passes the dialog's list to StartFragment.onPlacementTestDialogNextClicked.
 */
public final class StartFragmentDialogNextCallbackC implements UXDialogManager.DialogWithCheckBoxHandler.DialogNextCallback {

    private final StartFragment startFragment;

    public StartFragmentDialogNextCallbackC(StartFragment startFragment) {
        this.startFragment = startFragment;
    }

    @Override
    public void onNext(List list) {
        this.startFragment.onPlacementTestDialogNextClicked(list);
    }
}
