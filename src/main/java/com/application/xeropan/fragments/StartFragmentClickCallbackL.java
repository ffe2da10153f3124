/*
 * Calls openTocWebView on the StartFragment captured at construction each time the clickable text
 * executes. No arguments are passed.
 */
package com.application.xeropan.fragments;

import com.application.xeropan.interfaces.ClickableStringCallback;

public final class StartFragmentClickCallbackL implements ClickableStringCallback {

    private final StartFragment startFragment;

    public StartFragmentClickCallbackL(StartFragment startFragment) {
        this.startFragment = startFragment;
    }

    @Override
    public void execute() {
        this.startFragment.openTocWebView();
    }
}
