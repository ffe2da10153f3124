package com.application.xeropan.game;

import com.application.xeropan.presentation.SimpleSuccessCallback;

/**
 * This is a SimpleSuccessCallback, not a Runnable. success forwards the bound position to
 * openIslandOnServer.
 */
public final class GameActivityPositionSuccessRunnable implements SimpleSuccessCallback {
    private final GameActivity activity;
    private final int position;

    public GameActivityPositionSuccessRunnable(GameActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public final void success() {
        this.activity.openIslandOnServer(this.position);
    }
}
