package com.application.xeropan.game;

import org.jdeferred.DoneCallback;
import org.jdeferred.multiple.MultipleResults;

public final class GameActivityIslandAndMapLoadedCallback implements DoneCallback {
    private final GameActivity activity;
    private final int level;

    public GameActivityIslandAndMapLoadedCallback(GameActivity activity, int level) {
        this.activity = activity;
        this.level = level;
    }

    @Override
    public final void onDone(Object obj) {
        // obj must be a MultipleResults or the cast throws. It is forwarded with the stored level.
        this.activity.onIslandAndMapLoaded(this.level, (MultipleResults) obj);
    }
}
