/*
 * When the level chooser reports that its dot progress view is not fully on screen, calls
 * adjustLevelChooserMargins on the StartFragment captured at construction.
 */
package com.application.xeropan.fragments;

import com.application.xeropan.views.LevelChooserView;

public final class StartFragmentDotProgressSizeListener implements LevelChooserView.DotProgressViewSizeListener {

    private final StartFragment startFragment;

    public StartFragmentDotProgressSizeListener(StartFragment startFragment) {
        this.startFragment = startFragment;
    }

    @Override
    public void onNotOnScreenCompletely() {
        this.startFragment.adjustLevelChooserMargins();
    }
}
