/*
 * Forwards each click to the SettingsActivity's onLanguageClick, passing the clicked view through
 * unchanged.
 */
package com.application.xeropan;

import android.view.View;

public final class SettingsLanguageClickListener extends Object implements android.view.View.OnClickListener {
	private final SettingsActivity settingsActivity;
	
	public SettingsLanguageClickListener(SettingsActivity settingsActivity) {
		this.settingsActivity = settingsActivity;
	}
	
	@Override
	public final void onClick(View view) {
		settingsActivity.onLanguageClick(view);
	}
}
