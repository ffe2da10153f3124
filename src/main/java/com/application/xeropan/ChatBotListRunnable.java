/*
 * Wraps a ChatBotListActivity as a Runnable; the reference is fixed at construction, so each run
 * targets that same activity instance.
 */
package com.application.xeropan;

/**
 * Calls ChatBotListActivity.fetchSkeleton on whichever thread runs it.
 */
public final class ChatBotListRunnable implements Runnable {
    private final ChatBotListActivity parent;

    public ChatBotListRunnable(ChatBotListActivity parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        this.parent.fetchSkeleton();
    }
}
