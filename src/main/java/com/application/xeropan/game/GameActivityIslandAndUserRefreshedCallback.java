package com.application.xeropan.game;

import org.jdeferred.DoneCallback;
import org.jdeferred.multiple.MultipleResults;

public final class GameActivityIslandAndUserRefreshedCallback implements DoneCallback {
    private final GameActivity activity;
    private final int level;

    public GameActivityIslandAndUserRefreshedCallback(GameActivity activity, int level) {
        this.activity = activity;
        this.level = level;
    }

    @Override
    public final void onDone(Object obj) {
        // obj must be a MultipleResults or the cast throws. The result goes to
        // onIslandAndUserRefreshed.
        this.activity.onIslandAndUserRefreshed(this.level, (MultipleResults) obj);
    }
}
