/*
 * Bridges a View click to the settings activity's onInterestsClick; the activity is held by a
 * strong reference, so a view holding this listener also keeps the activity reachable.
 */
package com.application.xeropan;

import android.view.View;

/**
 * Sends each click with its view to SettingsActivity.onInterestsClick.
 */
public final class SettingsInterestsClickListener implements View.OnClickListener {
    private final SettingsActivity activity;

    public SettingsInterestsClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.onInterestsClick(view);
    }
}
