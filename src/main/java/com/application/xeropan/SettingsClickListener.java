package com.application.xeropan;

import android.view.View;

/**
 * Forwards every click, with its view, to the SettingsActivity given at construction.
 */
public final class SettingsClickListener extends Object implements android.view.View.OnClickListener {
	private final SettingsActivity settingsActivity;
	
	public SettingsClickListener(SettingsActivity settingsActivity) {
		this.settingsActivity = settingsActivity;
	}
	
	@Override
	public final void onClick(View view) {
		settingsActivity.onLanguageClick(view);
	}
}
