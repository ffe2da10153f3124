/*
 * Passes each click on the attached view, with that view, to onStartTrialClick on the
 * StartFragment captured at construction.
 */
package com.application.xeropan.fragments;

import android.view.View;

public final class StartFragmentViewClickCallbackL implements View.OnClickListener {

    private final StartFragment startFragment;

    public StartFragmentViewClickCallbackL(StartFragment startFragment) {
        this.startFragment = startFragment;
    }

    @Override
    public void onClick(View view) {
        this.startFragment.onStartTrialClick(view);
    }
}
