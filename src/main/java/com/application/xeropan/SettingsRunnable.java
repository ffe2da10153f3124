package com.application.xeropan;

/**
 * Runnable that calls activity.handleRun with no arguments when run.
 */
public final class SettingsRunnable
    implements Runnable
{

    private final SettingsActivity.ProfileDeletion activity;

    public SettingsRunnable(SettingsActivity.ProfileDeletion activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.handleRun();
    }

}
