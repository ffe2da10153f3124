/*
 * The StartFragment is bound once at construction, so one listener instance always targets the
 * same fragment. A null fragment fails with NullPointerException only at click time.
 */
package com.application.xeropan.fragments;

import android.view.View;

/**
 * Click listener that passes the clicked view to StartFragment.onBasePlacementTestClick.
 */
public final class StartFragmentViewClickCallbackP implements View.OnClickListener {

    private final StartFragment startFragment;

    public StartFragmentViewClickCallbackP(StartFragment startFragment) {
        this.startFragment = startFragment;
    }

    @Override
    public void onClick(View view) {
        this.startFragment.onBasePlacementTestClick(view);
    }
}
