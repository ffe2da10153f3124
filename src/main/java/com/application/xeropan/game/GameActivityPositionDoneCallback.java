package com.application.xeropan.game;

import org.jdeferred.DoneCallback;
import org.jdeferred.multiple.MultipleResults;

public final class GameActivityPositionDoneCallback implements DoneCallback {
    private final GameActivity activity;
    private final int position;

    public GameActivityPositionDoneCallback(GameActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public final void onDone(Object obj) {
        // obj must be a MultipleResults or the cast throws. The result goes to onIslandAndUserRefreshed.
        this.activity.onIslandAndUserRefreshed(this.position, (MultipleResults) obj);
    }
}
