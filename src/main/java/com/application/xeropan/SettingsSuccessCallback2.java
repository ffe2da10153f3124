package com.application.xeropan;

import com.application.xeropan.presentation.SimpleSuccessCallback;

/**
 * Hands a plain success() to SettingsActivity.ProfileDeletion.onCancel(), taking no arguments.
 */
public final class SettingsSuccessCallback2 implements SimpleSuccessCallback {
    private final SettingsActivity.ProfileDeletion parent;

    public SettingsSuccessCallback2(SettingsActivity.ProfileDeletion parent) {
        this.parent = parent;
    }

    @Override
    public final void success() {
        this.parent.onCancel();
    }
}
