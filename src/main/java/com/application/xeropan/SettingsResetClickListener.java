/*
 * Click listener forwarding each click and its View to SettingsActivity.onResetClick on the
 * activity held since construction.
 */
package com.application.xeropan;

import android.view.View;

public final class SettingsResetClickListener implements View.OnClickListener {
    private final SettingsActivity activity;

    public SettingsResetClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.onResetClick(view);
    }
}
