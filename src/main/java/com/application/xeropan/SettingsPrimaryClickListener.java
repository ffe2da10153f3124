package com.application.xeropan;

import android.view.View;

/**
 * Routes each click, with its view, to SettingsActivity.onPrimaryClick.
 */
public final class SettingsPrimaryClickListener implements View.OnClickListener {
    private final SettingsActivity activity;

    public SettingsPrimaryClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.onPrimaryClick(view);
    }
}
