/*
 * Defers reporting a profile-deletion error: the text captured at construction goes to
 * deletion.showErrorOnUi only when whatever receives this Runnable finally runs it.
 */
package com.application.xeropan;

/**
 * Runnable that hands its stored text to deletion.showErrorOnUi when run.
 */
public final class SettingsDeletionErrorRunnable
    implements Runnable
{

    private final SettingsActivity.ProfileDeletion deletion;
    private final String argument;

    public SettingsDeletionErrorRunnable(SettingsActivity.ProfileDeletion deletion, String argument) {
        this.deletion = deletion;
        this.argument = argument;
    }

    @Override
    public final void run() {
        deletion.showErrorOnUi(argument);
    }

}
