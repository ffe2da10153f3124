/*
 * Runnable that calls SettingsActivity.refreshSettings, on the activity captured at construction,
 * on whichever thread executes it.
 */
package com.application.xeropan;

public final class SettingsRefreshRunnable implements Runnable {
    private final SettingsActivity activity;

    public SettingsRefreshRunnable(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.refreshSettings();
    }
}
