package com.application.xeropan;

import com.application.xeropan.presentation.SimpleSuccessCallback;

/**
 * Success callback that forwards to activity.handleSuccess.
 */
public final class SettingsSuccessCallback
    implements SimpleSuccessCallback
{

    /**
     * Kept for the lifetime of the callback.
     */
    private final SettingsActivity$2 activity;

    public SettingsSuccessCallback(SettingsActivity$2 activity) {
        this.activity = activity;
    }

    @Override
    public final void success() {
        activity.handleSuccess();
    }

}
