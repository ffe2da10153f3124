package com.application.xeropan;

import android.view.View;

/**
 * Sends each click with its view to SettingsActivity.onInterestsClick.
 */
public final class SettingsOnClickListener implements View.OnClickListener {
    private final SettingsActivity activity;

    public SettingsOnClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.onInterestsClick(view);
    }
}
