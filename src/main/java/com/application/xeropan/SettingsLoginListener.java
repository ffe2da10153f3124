/*
 * Receives SettingsLoginFragment's logged-in notification and relays it to
 * SettingsActivity.onLoggedIn, so the fragment can report a login without knowing the activity
 * type.
 */
package com.application.xeropan;

import com.application.xeropan.fragments.SettingsLoginFragment;

public final class SettingsLoginListener implements SettingsLoginFragment.SettingsLoginListener {
    private final SettingsActivity activity;

    public SettingsLoginListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onLoggedIn() {
        this.activity.onLoggedIn();
    }
}
