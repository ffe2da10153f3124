/*
 * Forwards a check-box dialog's Next action to StartFragment.onDialogsClosed. It passes along the
 * list the dialog delivers, using the fragment captured at construction.
 */
package com.application.xeropan.fragments;

import com.application.xeropan.utils.UXDialogManager;

import java.util.List;

public final class StartFragmentDialogNextCallbackA implements UXDialogManager.DialogWithCheckBoxHandler.DialogNextCallback {

    private final StartFragment startFragment;

    public StartFragmentDialogNextCallbackA(StartFragment startFragment) {
        this.startFragment = startFragment;
    }

    @Override
    public void onNext(List list) {
        this.startFragment.onDialogsClosed(list);
    }
}
