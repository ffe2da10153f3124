/*
 * Click listener forwarding each click, with its source View, to SettingsActivity.onCloseClick on
 * the activity captured at construction.
 */
package com.application.xeropan;

import android.view.View;

public final class SettingsCloseClickListener implements View.OnClickListener {
    private final SettingsActivity activity;

    public SettingsCloseClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.onCloseClick(view);
    }
}
