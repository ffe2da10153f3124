/*
 * Wraps an expandItem call on one captured thematic list item view so it can be scheduled as a
 * Runnable instead of called at once.
 */
package com.application.xeropan.game;

import com.application.xeropan.views.IslandThematicListItemView;

public final class ExpandItemRunnable implements Runnable {
    private final IslandThematicListItemView itemView;

    public ExpandItemRunnable(IslandThematicListItemView itemView) {
        this.itemView = itemView;
    }

    @Override
    public final void run() {
        this.itemView.expandItem();
    }
}
