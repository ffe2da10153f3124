package com.application.xeropan;

/**
 * Calls GrammarActivity$8.onRun on whichever thread runs this task.
 */
public final class GrammarRunnable implements Runnable {
    private final GrammarActivity$8 parent;

    public GrammarRunnable(GrammarActivity$8 parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        this.parent.onRun();
    }
}
