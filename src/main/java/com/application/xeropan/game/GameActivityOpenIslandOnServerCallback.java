/*
 * Turns a success signal that carries no arguments into a call on the game activity.
 */
package com.application.xeropan.game;

import com.application.xeropan.presentation.SimpleSuccessCallback;

/**
 * success forwards the bound level to openIslandOnServer.
 */
public final class GameActivityOpenIslandOnServerCallback implements SimpleSuccessCallback {
    private final GameActivity activity;
    private final int level;

    /**
     * The level is stored as given, with no range check, and is read only when success runs.
     */
    public GameActivityOpenIslandOnServerCallback(GameActivity activity, int level) {
        this.activity = activity;
        this.level = level;
    }

    @Override
    public final void success() {
        this.activity.openIslandOnServer(this.level);
    }
}
