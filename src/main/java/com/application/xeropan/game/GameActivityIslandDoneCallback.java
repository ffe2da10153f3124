package com.application.xeropan.game;

import com.application.xeropan.models.dto.IslandDTO;

import org.jdeferred.DoneCallback;

public final class GameActivityIslandDoneCallback implements DoneCallback {
    private final GameActivity activity;
    private final int level;
    private final IslandDTO island;

    public GameActivityIslandDoneCallback(GameActivity activity, int level, IslandDTO island) {
        this.activity = activity;
        this.level = level;
        this.island = island;
    }

    @Override
    public final void onDone(Object obj) {
        // Unlike the other done callbacks, obj is passed on uncast, along with the level and
        // island fixed at construction.
        this.activity.onIslandDone(this.level, this.island, obj);
    }
}
