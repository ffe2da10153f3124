package com.application.xeropan;

/**
 * Delegates run() to SettingsActivity$3$1.onNestedRun on whichever thread runs it.
 */
public final class SettingsNestedRunnable implements Runnable {
    private final SettingsActivity$3$1 parent;

    public SettingsNestedRunnable(SettingsActivity$3$1 parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        this.parent.onNestedRun();
    }
}
