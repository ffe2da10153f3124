/*
 * Lets code that expects a SimpleSuccessCallback drive a ProfileDeletion's cancel step; the
 * ProfileDeletion given at construction is held strongly and invoked once per success() call.
 */
package com.application.xeropan;

import com.application.xeropan.presentation.SimpleSuccessCallback;

/**
 * Hands a plain success() to SettingsActivity.ProfileDeletion.onCancel(), taking no arguments.
 */
public final class SettingsDeletionCancelCallback implements SimpleSuccessCallback {
    private final SettingsActivity.ProfileDeletion parent;

    public SettingsDeletionCancelCallback(SettingsActivity.ProfileDeletion parent) {
        this.parent = parent;
    }

    @Override
    public final void success() {
        this.parent.onCancel();
    }
}
