package com.application.xeropan;

import android.view.View;

/**
 * Routes each click, with its view, to SettingsActivity.onRateClick.
 */
public final class SettingsPrimaryClickListener implements View.OnClickListener {
    private final SettingsActivity activity;

    public SettingsPrimaryClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.onRateClick(view);
    }
}
