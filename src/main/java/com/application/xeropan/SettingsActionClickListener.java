package com.application.xeropan;

import android.view.View;

/**
 * Passes the clicked view to SettingsActivity.onLogoutClick, one call per click.
 */
public final class SettingsActionClickListener implements View.OnClickListener {
    private final SettingsActivity activity;

    public SettingsActionClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.onLogoutClick(view);
    }
}
