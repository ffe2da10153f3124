/*
 * Passes each click on the attached view, with that view, to onStartIntroClick on the
 * StartFragment captured at construction.
 */
package com.application.xeropan.fragments;

import android.view.View;

public final class StartFragmentViewClickCallbackN implements View.OnClickListener {

    private final StartFragment startFragment;

    public StartFragmentViewClickCallbackN(StartFragment startFragment) {
        this.startFragment = startFragment;
    }

    @Override
    public void onClick(View view) {
        this.startFragment.onStartIntroClick(view);
    }
}
