package com.application.xeropan;

/**
 * Calls ExpressionLearnerActivity$14.onRun on whichever thread runs this task.
 */
public final class ExpressionLearnerRunnable implements Runnable {
    private final ExpressionLearnerActivity$14 parent;

    public ExpressionLearnerRunnable(ExpressionLearnerActivity$14 parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        this.parent.onRun();
    }
}
