package com.application.xeropan;

import android.view.View;

/**
 * Routes each click, with its view, to SettingsActivity.onDeleteConfirmed.
 */
public final class SettingsDoneClickListener implements View.OnClickListener {
    private final SettingsActivity activity;

    public SettingsDoneClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.onDeleteConfirmed(view);
    }
}
