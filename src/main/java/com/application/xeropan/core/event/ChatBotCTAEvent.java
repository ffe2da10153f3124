package com.application.xeropan.core.event;

/**
 * A button of the chatbot's closing message was tapped: start again, go on chatting, or finish the
 * lesson.
 */
public class ChatBotCTAEvent extends Event {

    public enum Cta {
        RETRY,
        CONTINUE,
        FINISH
    }

    private final Cta cta;

    public ChatBotCTAEvent(Cta cta) {
        this.cta = cta;
    }

    public Cta getCta() {
        return cta;
    }
}
