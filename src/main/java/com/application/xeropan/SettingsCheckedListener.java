/*
 * Forwards each checked-state change of a compound button to the SettingsActivity given at
 * construction, passing the button and its new state unchanged.
 */
package com.application.xeropan;

import android.widget.CompoundButton;

public final class SettingsCheckedListener extends Object implements android.widget.CompoundButton.OnCheckedChangeListener {
	private final SettingsActivity settingsActivity;
	
	public SettingsCheckedListener(SettingsActivity settingsActivity) {
		this.settingsActivity = settingsActivity;
	}
	
	@Override
	public final void onCheckedChanged(CompoundButton view, boolean value) {
		settingsActivity.onSettingCheckedChanged(view, value);
	}
}
