package com.application.xeropan;

/**
 * Reloads the ExpressionLearnerActivity screen (refreshScreen) unless it is finishing.
 */
public final class ExpressionLearnerRunnable implements Runnable {
    private final ExpressionLearnerActivity parent;

    public ExpressionLearnerRunnable(ExpressionLearnerActivity parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        if (!this.parent.isFinishing()) this.parent.refreshScreen();
    }
}
