package com.application.xeropan;

/**
 * Calls ContentActivity.showNextPage on whichever thread runs this task.
 */
public final class ContentNextPageRunnable implements Runnable {
    private final ContentActivity activity;

    public ContentNextPageRunnable(ContentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.showNextPage();
    }
}
