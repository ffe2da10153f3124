/*
 * Calls openPrivacyPolicyWebView on the StartFragment captured at construction each time the
 * clickable text executes. Nothing from the click is forwarded.
 */
package com.application.xeropan.fragments;

import com.application.xeropan.interfaces.ClickableStringCallback;

public final class StartFragmentClickCallbackY implements ClickableStringCallback {

    private final StartFragment startFragment;

    public StartFragmentClickCallbackY(StartFragment startFragment) {
        this.startFragment = startFragment;
    }

    @Override
    public void execute() {
        this.startFragment.openPrivacyPolicyWebView();
    }
}
