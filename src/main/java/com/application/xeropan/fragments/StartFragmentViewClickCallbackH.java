/*
 * Passes each click on the attached view, with that view, to onStoryButtonClick on the
 * StartFragment captured at construction.
 */
package com.application.xeropan.fragments;

import android.view.View;

public final class StartFragmentViewClickCallbackH implements View.OnClickListener {

    private final StartFragment startFragment;

    public StartFragmentViewClickCallbackH(StartFragment startFragment) {
        this.startFragment = startFragment;
    }

    @Override
    public void onClick(View view) {
        this.startFragment.onStoryButtonClick(view);
    }
}
