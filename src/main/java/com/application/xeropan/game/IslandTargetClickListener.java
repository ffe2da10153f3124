/*
 * Forwards a tap on the tutorial's target area to the island fragment, passing the target list
 * given at construction, so the fragment can finish its first thematic tutorial.
 */
package com.application.xeropan.game;

import com.application.xeropan.utils.tutorial.MaskedTutorialView;

import java.util.List;

public final class IslandTargetClickListener implements MaskedTutorialView.TargetClickListener {
    private final IslandFragment islandFragment;
    private final List targets;

    public IslandTargetClickListener(IslandFragment islandFragment, List targets) {
        this.islandFragment = islandFragment;
        this.targets = targets;
    }

    @Override
    public final void onTargetAreaClicked() {
        islandFragment.finishFirstThematicTutorial(targets);
    }
}
