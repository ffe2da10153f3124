package com.application.xeropan;

/**
 * Runnable that hands its stored text to activity.handleText when run.
 */
public final class SettingsTextRunnable
    implements Runnable
{

    /**
     * Held until run, so the referenced object lives at least as long as this runnable.
     */
    private final SettingsActivity.ProfileDeletion activity;
    private final String argument;

    public SettingsTextRunnable(SettingsActivity.ProfileDeletion activity, String argument) {
        this.activity = activity;
        this.argument = argument;
    }

    @Override
    public final void run() {
        activity.handleText(argument);
    }

}
