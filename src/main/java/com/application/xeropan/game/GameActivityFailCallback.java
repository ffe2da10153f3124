/*
 * Reports a failed jdeferred promise through the user profile handler's showError.
 */
package com.application.xeropan.game;

import org.jdeferred.FailCallback;

public final class GameActivityFailCallback implements FailCallback {
    private final GameActivity.UserProfileHandler handler;

    public GameActivityFailCallback(GameActivity.UserProfileHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void onFail(Object obj) {
        // The failure value must be a String or null; any other rejection type throws
        // ClassCastException here.
        this.handler.showError((String) obj);
    }
}
