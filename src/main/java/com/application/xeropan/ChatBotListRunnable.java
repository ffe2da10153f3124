package com.application.xeropan;

/**
 * Calls ChatBotListActivity$9.loadChatBots on whichever thread runs it.
 */
public final class ChatBotListRunnable implements Runnable {
    private final ChatBotListActivity$9 parent;

    public ChatBotListRunnable(ChatBotListActivity$9 parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        this.parent.loadChatBots();
    }
}
