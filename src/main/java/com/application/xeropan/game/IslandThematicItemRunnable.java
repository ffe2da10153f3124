/*
 * Schedules the first-thematic tutorial: when run, it calls showFirstThematicTutorial on the
 * captured IslandFragment for the captured list item view.
 */
package com.application.xeropan.game;

import com.application.xeropan.views.IslandThematicListItemView;

public final class IslandThematicItemRunnable implements Runnable {
    private final IslandFragment fragment;
    private final IslandThematicListItemView itemView;

    public IslandThematicItemRunnable(IslandFragment fragment, IslandThematicListItemView itemView) {
        this.fragment = fragment;
        this.itemView = itemView;
    }

    @Override
    public final void run() {
        this.fragment.showFirstThematicTutorial(this.itemView);
    }
}
