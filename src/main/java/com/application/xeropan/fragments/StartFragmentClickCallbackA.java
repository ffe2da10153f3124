/*
 * Calls onStartWithoutProClick on the captured StartFragment each time the attached clickable text
 * is executed. No click details are passed.
 */
package com.application.xeropan.fragments;

import com.application.xeropan.interfaces.ClickableStringCallback;

public final class StartFragmentClickCallbackA implements ClickableStringCallback {

    private final StartFragment startFragment;

    public StartFragmentClickCallbackA(StartFragment startFragment) {
        this.startFragment = startFragment;
    }

    @Override
    public void execute() {
        this.startFragment.onStartWithoutProClick();
    }
}
