package com.application.xeropan.game;

import org.jdeferred.DoneCallback;
import org.jdeferred.multiple.MultipleResults;

public final class GameActivityIntDoneCallback implements DoneCallback {
    private final GameActivity activity;
    private final int position;

    public GameActivityIntDoneCallback(GameActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public final void onDone(Object obj) {
        // obj must be a MultipleResults or the cast throws. It is forwarded with the stored position.
        this.activity.onIslandAndMapLoaded(this.position, (MultipleResults) obj);
    }
}
