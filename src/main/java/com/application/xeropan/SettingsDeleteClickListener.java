/*
 * Click listener forwarding each click and its View to SettingsActivity.onDeleteClick, so the
 * deletion logic itself stays in the activity.
 */
package com.application.xeropan;

import android.view.View;

public final class SettingsDeleteClickListener implements View.OnClickListener {
    private final SettingsActivity activity;

    public SettingsDeleteClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.onDeleteClick(view);
    }
}
