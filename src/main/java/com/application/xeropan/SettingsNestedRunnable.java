package com.application.xeropan;

/**
 * Delegates run() to SettingsActivity.ReminderCallback.Answer.onNestedRun on whichever thread runs it.
 */
public final class SettingsNestedRunnable implements Runnable {
    private final SettingsActivity.ReminderCallback.Answer parent;

    public SettingsNestedRunnable(SettingsActivity.ReminderCallback.Answer parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        this.parent.onNestedRun();
    }
}
