package com.application.xeropan.game;

import com.application.xeropan.presentation.SimpleSuccessCallback;

/**
 * success takes no arguments, so the level captured at construction is carried into
 * showIslandPage.
 */
public final class GameActivityShowIslandPageCallback implements SimpleSuccessCallback {
    private final GameActivity activity;
    private final int level;

    public GameActivityShowIslandPageCallback(GameActivity activity, int level) {
        this.activity = activity;
        this.level = level;
    }

    @Override
    public final void success() {
        this.activity.showIslandPage(this.level);
    }
}
