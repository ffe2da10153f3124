/*
 * Forwards each checked-state change of a CompoundButton, with the button and its new state, to
 * SettingsActivity.onOptionChecked, which can tell buttons apart by the passed reference.
 */
package com.application.xeropan;

import android.widget.CompoundButton;

public final class SettingsOptionCheckedListener implements CompoundButton.OnCheckedChangeListener {
    private final SettingsActivity activity;

    public SettingsOptionCheckedListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        this.activity.onOptionChecked(compoundButton, isChecked);
    }
}
