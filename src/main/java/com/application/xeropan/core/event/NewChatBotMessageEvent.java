package com.application.xeropan.core.event;

/**
 * A chatbot message bubble appeared; lastMessage tells whether it was the last bubble of the
 * reply.
 */
public class NewChatBotMessageEvent extends Event {

    private final boolean lastMessage;

    public NewChatBotMessageEvent(boolean lastMessage) {
        this.lastMessage = lastMessage;
    }

    public boolean isLastMessage() {
        return lastMessage;
    }
}
