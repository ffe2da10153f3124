package com.application.xeropan;

/**
 * Calls LessonCatalogueActivity$10.onRun on whichever thread runs this task.
 */
public final class LessonCatalogueRunnable implements Runnable {
    private final LessonCatalogueActivity$10 parent;

    public LessonCatalogueRunnable(LessonCatalogueActivity$10 parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        this.parent.onRun();
    }
}
