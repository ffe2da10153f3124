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
    private final SettingsActivity.ProfileDeletion activity;

    public SettingsSuccessCallback(SettingsActivity.ProfileDeletion activity) {
        this.activity = activity;
    }

    @Override
    public final void success() {
        activity.handleSuccess();
    }

}
