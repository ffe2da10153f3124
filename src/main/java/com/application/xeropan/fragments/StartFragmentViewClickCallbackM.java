/*
 * Passes each click on the attached view, with that view, to onProOfferSkipClick on the
 * StartFragment captured at construction.
 */
package com.application.xeropan.fragments;

import android.view.View;

public final class StartFragmentViewClickCallbackM implements View.OnClickListener {

    private final StartFragment startFragment;

    public StartFragmentViewClickCallbackM(StartFragment startFragment) {
        this.startFragment = startFragment;
    }

    @Override
    public void onClick(View view) {
        this.startFragment.onProOfferSkipClick(view);
    }
}
