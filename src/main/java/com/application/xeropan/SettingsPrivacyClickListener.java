/*
 * Adapts a View click into the settings activity's onPrivacyClick; the final activity field is the
 * only state, and each click passes the clicked view through unchanged to that method.
 */
package com.application.xeropan;

import android.view.View;

/**
 * Routes each click, with its view, to SettingsActivity.onPrivacyClick.
 */
public final class SettingsPrivacyClickListener implements View.OnClickListener {
    private final SettingsActivity activity;

    public SettingsPrivacyClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.onPrivacyClick(view);
    }
}
