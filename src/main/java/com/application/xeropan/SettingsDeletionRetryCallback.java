/*
 * Adapts SimpleSuccessCallback to profile deletion, so a reported success makes the held
 * ProfileDeletion run retry, and success does nothing else.
 */
package com.application.xeropan;

import com.application.xeropan.presentation.SimpleSuccessCallback;

/**
 * Success callback that forwards to deletion.retry.
 */
public final class SettingsDeletionRetryCallback
    implements SimpleSuccessCallback
{

    private final SettingsActivity.ProfileDeletion deletion;

    public SettingsDeletionRetryCallback(SettingsActivity.ProfileDeletion deletion) {
        this.deletion = deletion;
    }

    @Override
    public final void success() {
        deletion.retry();
    }

}
