/*
 * Connects a View click to the settings activity's onTermsClick; the listener keeps no state
 * beyond that final activity reference, and it forwards the clicked view unchanged.
 */
package com.application.xeropan;

import android.view.View;

/**
 * Sends every click, with its view, to SettingsActivity.onTermsClick.
 */
public final class SettingsTermsClickListener implements View.OnClickListener {
    private final SettingsActivity activity;

    public SettingsTermsClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.onTermsClick(view);
    }
}
