package com.application.xeropan;

import android.view.View;

/**
 * Passes the clicked view to SettingsActivity.onLogoutClick, one call per click.
 */
public final class SettingsLogoutClickListener implements View.OnClickListener {
    private final SettingsActivity activity;

    public SettingsLogoutClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.onLogoutClick(view);
    }
}
