package com.application.xeropan;

/**
 * Calls LessonCatalogueActivity.runSearch on whichever thread runs this task.
 */
public final class LessonCatalogueRunnable implements Runnable {
    private final LessonCatalogueActivity parent;

    public LessonCatalogueRunnable(LessonCatalogueActivity parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        this.parent.runSearch();
    }
}
