package com.application.xeropan;

/**
 * Resets GrammarActivity after a session restart (search closed, data marked for refresh).
 */
public final class GrammarRunnable implements Runnable {
    private final GrammarActivity parent;

    public GrammarRunnable(GrammarActivity parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        if (!this.parent.isFinishing()) { this.parent.titleBar.closeAndResetSearch(false); this.parent.grammarDataProvider.clearDataForRefresh(); }
    }
}
