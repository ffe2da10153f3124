/*
 * Forwards each over-scroll amount to IslandFragment.handleOverscrollFor, together with the
 * fragment this listener keeps a strong reference to.
 */
package com.application.xeropan.game;

import com.application.xeropan.views.OverScrollNestedScrollView;

public final class IslandOverScrollListener implements OverScrollNestedScrollView.OverScrollListener {
    private final IslandFragment fragment;

    public IslandOverScrollListener(IslandFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onOverScroll(int overScrollAmount) {
        IslandFragment.handleOverscrollFor(this.fragment, overScrollAmount);
    }
}
