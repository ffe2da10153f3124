/*
 * Schedulable wrapper whose only work is calling refreshIsland on the captured GameActivity.
 */
package com.application.xeropan.game;

public final class GameActivityRunnable implements Runnable {
    private final GameActivity activity;

    public GameActivityRunnable(GameActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.refreshIsland();
    }
}
