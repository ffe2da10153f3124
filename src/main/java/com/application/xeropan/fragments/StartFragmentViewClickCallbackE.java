/*
 * Passes each click on the attached view, with that view, to onCareerGoalClick on the
 * StartFragment captured at construction.
 */
package com.application.xeropan.fragments;

import android.view.View;

public final class StartFragmentViewClickCallbackE implements View.OnClickListener {

    private final StartFragment startFragment;

    public StartFragmentViewClickCallbackE(StartFragment startFragment) {
        this.startFragment = startFragment;
    }

    @Override
    public void onClick(View view) {
        this.startFragment.onCareerGoalClick(view);
    }
}
