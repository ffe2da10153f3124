package com.application.xeropan.game;

import com.application.xeropan.presentation.SimpleSuccessCallback;

/**
 * success takes no arguments, so the position captured at construction is carried into
 * showIslandPage.
 */
public final class GameActivityPositionSuccessCallback implements SimpleSuccessCallback {
    private final GameActivity activity;
    private final int position;

    public GameActivityPositionSuccessCallback(GameActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public final void success() {
        this.activity.showIslandPage(this.position);
    }
}
