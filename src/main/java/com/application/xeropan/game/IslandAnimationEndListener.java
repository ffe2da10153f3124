package com.application.xeropan.game;

import com.application.xeropan.utils.AnimationHelper;

/**
 * When the animation ends, the fragment's island loading view is cleared (onIslandLoadingHidden).
 */
public final class IslandAnimationEndListener implements AnimationHelper.OnAnimationEndListener {
    private final IslandFragment islandFragment;

    public IslandAnimationEndListener(IslandFragment islandFragment) {
        this.islandFragment = islandFragment;
    }

    @Override
    public final void onAnimationEnd() {
        islandFragment.onIslandLoadingHidden();
    }
}
