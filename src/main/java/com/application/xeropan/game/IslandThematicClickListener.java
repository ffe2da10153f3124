/*
 * Binds one ThematicDTO to a click listener so that a click on its view reaches
 * IslandFragment.onThematicClick with both the thematic and the clicked view.
 */
package com.application.xeropan.game;

import android.view.View;

import com.application.xeropan.models.dto.ThematicDTO;

public final class IslandThematicClickListener implements View.OnClickListener {
    private final IslandFragment fragment;
    private final ThematicDTO thematic;

    public IslandThematicClickListener(IslandFragment fragment, ThematicDTO thematic) {
        this.fragment = fragment;
        this.thematic = thematic;
    }

    @Override
    public final void onClick(View view) {
        this.fragment.onThematicClick(this.thematic, view);
    }
}
