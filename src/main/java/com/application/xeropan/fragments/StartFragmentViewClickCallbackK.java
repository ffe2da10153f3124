/*
 * Passes each click on the attached view, with that view, to onPlacementTestClick on the
 * StartFragment captured at construction.
 */
package com.application.xeropan.fragments;

import android.view.View;

public final class StartFragmentViewClickCallbackK implements View.OnClickListener {

    private final StartFragment startFragment;

    public StartFragmentViewClickCallbackK(StartFragment startFragment) {
        this.startFragment = startFragment;
    }

    @Override
    public void onClick(View view) {
        this.startFragment.onPlacementTestClick(view);
    }
}
