/*
 * Passes each CompoundButton checked-state change, with the button and the new boolean, to
 * SettingsActivity.onToggleChanged; Android fires this for programmatic setChecked calls as well
 * as taps.
 */
package com.application.xeropan;

import android.widget.CompoundButton;

public final class SettingsToggleChangeListener implements CompoundButton.OnCheckedChangeListener {
    private final SettingsActivity activity;

    public SettingsToggleChangeListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        this.activity.onToggleChanged(compoundButton, isChecked);
    }
}
