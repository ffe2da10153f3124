package com.application.xeropan.chat.model;

import java.io.Serializable;

/**
 * Marks a local closing message of the chat and which call-to-action buttons it offers: retry
 * (restart the conversation), finish (evaluate the lesson) and continue (keep chatting).
 */
public class CloseMessage implements Serializable {
    private final boolean retry;
    private final boolean finish;
    private final boolean continueChat;

    public CloseMessage(boolean retry, boolean finish, boolean continueChat) {
        this.retry = retry;
        this.finish = finish;
        this.continueChat = continueChat;
    }

    public boolean isRetry() {
        return retry;
    }

    public boolean isFinish() {
        return finish;
    }

    public boolean isContinue() {
        return continueChat;
    }
}
