package com.application.xeropan.fragments;

import com.application.xeropan.R;

import org.androidannotations.annotations.EFragment;

/**
 * The shop as the island hub's fourth page. It is always in the pager, so it has no close button
 * and learns from the hub when its page is selected.
 */
@EFragment(R.layout.fragment_ux_shop)
public class IslandShopFragment extends UxShopFragment {

    @Override
    protected boolean isOnIsland() {
        return true;
    }
}
