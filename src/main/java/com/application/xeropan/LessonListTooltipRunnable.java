package com.application.xeropan;

/**
 * Forwards run() to the activity's showThematicTooltipIfNeeded; holds the activity strongly.
 */
public final class LessonListTooltipRunnable implements Runnable {

    private final LessonListActivity activity;

    @Override
    public final void run() {
        this.activity.showThematicTooltipIfNeeded();
    }

    public LessonListTooltipRunnable(LessonListActivity lessonListActivity) {
        this.activity = lessonListActivity;
    }
}
