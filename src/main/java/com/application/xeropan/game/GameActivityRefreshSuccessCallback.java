/*
 * Adapts SimpleSuccessCallback to the user profile handler: each success signal triggers
 * handler.refresh, with no data passed along because success takes no arguments.
 */
package com.application.xeropan.game;

import com.application.xeropan.presentation.SimpleSuccessCallback;

public final class GameActivityRefreshSuccessCallback implements SimpleSuccessCallback {
    private final GameActivity.UserProfileHandler handler;

    public GameActivityRefreshSuccessCallback(GameActivity.UserProfileHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void success() {
        this.handler.refresh();
    }
}
