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
    public final void onScrollChange(NestedScrollView nestedScrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        this.fragment.onIslandScrollChange(nestedScrollView, scrollX, scrollY, oldScrollX, oldScrollY);
    }
}
