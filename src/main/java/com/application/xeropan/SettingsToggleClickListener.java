/*
 * Click listener forwarding each click and its View to SettingsActivity.onToggleClick, apart from
 * the checked-change path that onToggleChanged receives.
 */
package com.application.xeropan;

import android.view.View;

public final class SettingsToggleClickListener implements View.OnClickListener {
    private final SettingsActivity activity;

    public SettingsToggleClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.onToggleClick(view);
    }
}
