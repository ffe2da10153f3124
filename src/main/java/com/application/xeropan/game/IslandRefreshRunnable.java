/*
 * Lets showContinueLessonIfAdded on a captured IslandFragment be scheduled as a Runnable rather
 * than run immediately.
 */
package com.application.xeropan.game;

public final class IslandRefreshRunnable implements Runnable {
    private final IslandFragment fragment;

    public IslandRefreshRunnable(IslandFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        this.fragment.showContinueLessonIfAdded();
    }
}
