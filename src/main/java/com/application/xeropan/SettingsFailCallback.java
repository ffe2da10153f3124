package com.application.xeropan;

/**
 * Casts the failure object to String; any other type throws ClassCastException.
 */
public final class SettingsFailCallback implements l.a.e_2 {
    private final SettingsActivity$2 parent;

    public SettingsFailCallback(SettingsActivity$2 parent) {
        this.parent = parent;
    }

    @Override
    public final void onFail(Object obj) {
        this.parent.showError((String) obj);
    }
}
