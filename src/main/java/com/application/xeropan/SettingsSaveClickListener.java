/*
 * Click listener forwarding each click and its View to SettingsActivity.onSaveClick on the
 * activity held since construction.
 */
package com.application.xeropan;

import android.view.View;

public final class SettingsSaveClickListener implements View.OnClickListener {
    private final SettingsActivity activity;

    public SettingsSaveClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.onSaveClick(view);
    }
}
