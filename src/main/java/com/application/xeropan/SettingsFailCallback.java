/*
 * Handles a failed jdeferred promise for SettingsActivity.ProfileDeletion by casting the failure
 * value to String and passing it to showError.
 */
package com.application.xeropan;

public final class SettingsFailCallback implements org.jdeferred.FailCallback<Object> {
    private final SettingsActivity.ProfileDeletion parent;

    public SettingsFailCallback(SettingsActivity.ProfileDeletion parent) {
        this.parent = parent;
    }

    @Override
    public final void onFail(Object obj) {
        this.parent.showError((String) obj);
    }
}
