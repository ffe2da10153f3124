package com.application.xeropan;

/**
 * Runnable that calls deletion.onDeleted with no arguments when run.
 */
public final class SettingsDeletedRunnable
    implements Runnable
{

    private final SettingsActivity.ProfileDeletion deletion;

    public SettingsDeletedRunnable(SettingsActivity.ProfileDeletion deletion) {
        this.deletion = deletion;
    }

    @Override
    public final void run() {
        deletion.onDeleted();
    }

}
