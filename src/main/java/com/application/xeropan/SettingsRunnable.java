package com.application.xeropan;

/**
 * Runnable that calls deletion.onDeleted with no arguments when run.
 */
public final class SettingsRunnable
    implements Runnable
{

    private final SettingsActivity.ProfileDeletion deletion;

    public SettingsRunnable(SettingsActivity.ProfileDeletion deletion) {
        this.deletion = deletion;
    }

    @Override
    public final void run() {
        deletion.onDeleted();
    }

}
