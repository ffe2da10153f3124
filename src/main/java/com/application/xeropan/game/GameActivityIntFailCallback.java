package com.application.xeropan.game;

import org.jdeferred.FailCallback;
import org.jdeferred.multiple.OneReject;

public final class GameActivityIntFailCallback implements FailCallback {
    private final GameActivity activity;
    private final int position;

    public GameActivityIntFailCallback(GameActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public final void onFail(Object obj) {
        // obj must be a OneReject or the cast throws. It is forwarded with the position fixed at
        // construction.
        this.activity.onIslandLoadFailed(this.position, (OneReject) obj);
    }
}
