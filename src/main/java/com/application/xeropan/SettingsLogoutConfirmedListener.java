/*
 * Connects a view's click to the settings activity's onLogoutConfirmed; the activity is captured
 * once at construction and stays strongly referenced for as long as the listener itself lives.
 */
package com.application.xeropan;

import android.view.View;

/**
 * Routes each click, with its view, to SettingsActivity.onLogoutConfirmed.
 */
public final class SettingsLogoutConfirmedListener implements View.OnClickListener {
    private final SettingsActivity activity;

    public SettingsLogoutConfirmedListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.onLogoutConfirmed(view);
    }
}
