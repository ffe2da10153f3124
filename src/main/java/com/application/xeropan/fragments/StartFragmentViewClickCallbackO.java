/*
 * Passes each click on the attached view, with that view, to onStartBasicClick on the
 * StartFragment captured at construction.
 */
package com.application.xeropan.fragments;

import android.view.View;

public final class StartFragmentViewClickCallbackO implements View.OnClickListener {

    private final StartFragment startFragment;

    public StartFragmentViewClickCallbackO(StartFragment startFragment) {
        this.startFragment = startFragment;
    }

    @Override
    public void onClick(View view) {
        this.startFragment.onStartBasicClick(view);
    }
}
