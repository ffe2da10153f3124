package com.application.xeropan;

/**
 * Runnable that calls activity.handleRun with no arguments when run.
 */
public final class SettingsRunnable
    implements Runnable
{

    private final SettingsActivity$2 activity;

    public SettingsRunnable(SettingsActivity$2 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.handleRun();
    }

}
