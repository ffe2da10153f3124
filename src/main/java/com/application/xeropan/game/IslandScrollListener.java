package com.application.xeropan.game;

import androidx.core.widget.NestedScrollView;

/**
 * Forwards every scroll change unchanged to the fragment's onIslandScrollChange, keeping a strong
 * reference to the fragment.
 */
public final class IslandScrollListener implements NestedScrollView.OnScrollChangeListener {
    private final IslandFragment fragment;

    public IslandScrollListener(IslandFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onScrollChange(NestedScrollView nestedScrollView, int n, int n2, int n3, int n4) {
        this.fragment.onIslandScrollChange(nestedScrollView, n, n2, n3, n4);
    }
}
