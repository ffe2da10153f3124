/*
 * Passes each click on the attached view, with that view, to onLevelChooserNextClick on the
 * StartFragment captured at construction.
 */
package com.application.xeropan.fragments;

import android.view.View;

public final class StartFragmentViewClickCallbackJ implements View.OnClickListener {

    private final StartFragment startFragment;

    public StartFragmentViewClickCallbackJ(StartFragment startFragment) {
        this.startFragment = startFragment;
    }

    @Override
    public void onClick(View view) {
        this.startFragment.onLevelChooserNextClick(view);
    }
}
