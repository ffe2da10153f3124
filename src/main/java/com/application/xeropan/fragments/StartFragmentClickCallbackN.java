/*
 * Holds one StartFragment for its whole life, so every tap reaches the same instance. execute
 * passes nothing from the tap, and a null fragment fails only when tapped.
 */
package com.application.xeropan.fragments;

import com.application.xeropan.interfaces.ClickableStringCallback;

/**
 * Clickable-text callback that calls StartFragment.onConfirmationHintClick when the text is tapped.
 */
public final class StartFragmentClickCallbackN implements ClickableStringCallback {

    private final StartFragment startFragment;

    public StartFragmentClickCallbackN(StartFragment startFragment) {
        this.startFragment = startFragment;
    }

    @Override
    public void execute() {
        this.startFragment.onConfirmationHintClick();
    }
}
