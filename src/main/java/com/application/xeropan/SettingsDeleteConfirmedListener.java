/*
 * Turns a view click into a call on the settings activity's onDeleteConfirmed; the listener holds
 * the activity strongly, so any view keeping this listener keeps the activity reachable.
 */
package com.application.xeropan;

import android.view.View;

/**
 * Routes each click, with its view, to SettingsActivity.onDeleteConfirmed.
 */
public final class SettingsDeleteConfirmedListener implements View.OnClickListener {
    private final SettingsActivity activity;

    public SettingsDeleteConfirmedListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.onDeleteConfirmed(view);
    }
}
