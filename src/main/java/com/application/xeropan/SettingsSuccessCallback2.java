package com.application.xeropan;

import com.application.xeropan.presentation.SimpleSuccessCallback;

/**
 * Hands a plain success() to SettingsActivity$2.onSuccess(), taking no arguments.
 */
public final class SettingsSuccessCallback2 implements SimpleSuccessCallback {
    private final SettingsActivity$2 parent;

    public SettingsSuccessCallback2(SettingsActivity$2 parent) {
        this.parent = parent;
    }

    @Override
    public final void success() {
        this.parent.onSuccess();
    }
}
