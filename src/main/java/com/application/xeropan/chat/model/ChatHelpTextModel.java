package com.application.xeropan.chat.model;

import java.io.Serializable;

/**
 * One help option ("model answer") the bot offers. A sendable option can be sent as the user's
 * answer with one tap; a non-sendable one is only a hint.
 */
public class ChatHelpTextModel implements Serializable {
    private String text;
    private boolean sendable;

    public ChatHelpTextModel() {
    }

    public ChatHelpTextModel(String text, boolean sendable) {
        this.text = text;
        this.sendable = sendable;
    }

    public String getText() {
        return text;
    }

    public boolean isSendable() {
        return sendable;
    }
}
