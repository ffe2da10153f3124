/*
 * Runnable that calls revealCounters on the ExpressionLearnerActivity captured at construction, on
 * whatever thread executes it.
 */
package com.application.xeropan;

public final class ExpressionLearnerStartRunnable implements Runnable {
    private final ExpressionLearnerActivity activity;

    public ExpressionLearnerStartRunnable(ExpressionLearnerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.revealCounters();
    }
}
