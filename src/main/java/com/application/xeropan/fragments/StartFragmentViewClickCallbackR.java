/*
 * Passes each click on the attached view, with that view, to onStoryContinueClick on the
 * StartFragment captured at construction.
 */
package com.application.xeropan.fragments;

import android.view.View;

public final class StartFragmentViewClickCallbackR implements View.OnClickListener {

    private final StartFragment startFragment;

    public StartFragmentViewClickCallbackR(StartFragment startFragment) {
        this.startFragment = startFragment;
    }

    @Override
    public void onClick(View view) {
        this.startFragment.onStoryContinueClick(view);
    }
}
