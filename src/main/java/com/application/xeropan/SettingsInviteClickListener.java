/*
 * Adapts View.OnClickListener to the settings activity's onInviteClick; the activity reference is
 * fixed at construction and shared with no other state, so each click makes exactly one call.
 */
package com.application.xeropan;

import android.view.View;

/**
 * Routes each click, with its view, to SettingsActivity.onInviteClick.
 */
public final class SettingsInviteClickListener implements View.OnClickListener {
    private final SettingsActivity activity;

    public SettingsInviteClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.onInviteClick(view);
    }
}
