package com.application.xeropan.game;

import org.jdeferred.FailCallback;
import org.jdeferred.multiple.OneReject;

public final class GameActivityIslandLoadFailedCallback implements FailCallback {
    private final GameActivity activity;
    private final int level;

    public GameActivityIslandLoadFailedCallback(GameActivity activity, int level) {
        this.activity = activity;
        this.level = level;
    }

    @Override
    public final void onFail(Object obj) {
        // obj must be a OneReject or the cast throws. It is forwarded with the level fixed at
        // construction.
        this.activity.onIslandLoadFailed(this.level, (OneReject) obj);
    }
}
