package com.application.xeropan.core.event;

/**
 * This text is to be read out by the chatbot's voice.
 */
public class SpeakEvent extends Event {

    private final String text;

    public SpeakEvent(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
