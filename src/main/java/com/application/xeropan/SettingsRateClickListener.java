/*
 * Bridges View clicks to the settings activity's onRateClick; the activity is set once in the
 * constructor and kept strongly, so a registered listener keeps the activity alive.
 */
package com.application.xeropan;

import android.view.View;

/**
 * Routes each click, with its view, to SettingsActivity.onRateClick.
 */
public final class SettingsRateClickListener implements View.OnClickListener {
    private final SettingsActivity activity;

    public SettingsRateClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.onRateClick(view);
    }
}
