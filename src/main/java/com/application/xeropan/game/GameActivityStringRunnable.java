/*
 * Defers showing a fixed message: the string captured at construction goes to the user profile
 * handler's showMessage whenever run is called.
 */
package com.application.xeropan.game;

public final class GameActivityStringRunnable implements Runnable {
    private final GameActivity.UserProfileHandler handler;
    private final String message;

    public GameActivityStringRunnable(GameActivity.UserProfileHandler handler, String message) {
        this.handler = handler;
        this.message = message;
    }

    @Override
    public final void run() {
        this.handler.showMessage(this.message);
    }
}
