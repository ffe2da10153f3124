package com.application.xeropan;

/**
 * Calls SettingsActivity.refreshSettings on whichever thread runs this task.
 */
public final class SettingsRunnable2 implements Runnable {
    private final SettingsActivity activity;

    public SettingsRunnable2(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.refreshSettings();
    }
}
