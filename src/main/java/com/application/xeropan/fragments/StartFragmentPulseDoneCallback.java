/*
 * Shows the level chooser once the pulse loading animation signals done, by calling
 * showLevelChooser on the StartFragment captured at construction.
 */
package com.application.xeropan.fragments;

import com.application.xeropan.views.PulseLoadingView;

public final class StartFragmentPulseDoneCallback implements PulseLoadingView.DoneCallback {

    private final StartFragment startFragment;

    public StartFragmentPulseDoneCallback(StartFragment startFragment) {
        this.startFragment = startFragment;
    }

    @Override
    public void onDone() {
        this.startFragment.showLevelChooser();
    }
}
