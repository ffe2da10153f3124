package com.application.xeropan.chat.model;

/**
 * A bot message waiting to be shown, with the time (ms) it takes to type out.
 */
public class PendingMessage {
    private final ChatMessageDTO message;
    private final long delay;

    public PendingMessage(ChatMessageDTO message, long delay) {
        this.message = message;
        this.delay = delay;
    }

    public ChatMessageDTO getMessage() {
        return message;
    }

    public long getDelay() {
        return delay;
    }
}
