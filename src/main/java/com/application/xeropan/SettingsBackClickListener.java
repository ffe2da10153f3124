/*
 * Click listener that hands the clicked View to SettingsActivity.onBackClick, so the activity's
 * back handling can see which view fired.
 */
package com.application.xeropan;

import android.view.View;

public final class SettingsBackClickListener implements View.OnClickListener {
    private final SettingsActivity activity;

    public SettingsBackClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.onBackClick(view);
    }
}
