package com.application.xeropan.chat.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Display state of a chat bubble. A bot reply is a group: the container holds one entry per line
 * in getGroupedMessages(), and each line types out for botWritingSpeed ms while it is pending.
 */
public class ChatMessage implements Serializable {
    protected List<ChatMessage> groupedMessages = new ArrayList<>();
    protected int botWritingSpeed;
    protected boolean pendingMessage;
    protected boolean pendingFinished;
    protected boolean pictureMessage;

    public List<ChatMessage> getGroupedMessages() {
        return groupedMessages;
    }

    public int getBotWritingSpeed() {
        return botWritingSpeed;
    }

    public void setBotWritingSpeed(int botWritingSpeed) {
        this.botWritingSpeed = botWritingSpeed;
    }

    public boolean isPendingMessage() {
        return pendingMessage;
    }

    public void setPendingMessage(boolean pendingMessage) {
        this.pendingMessage = pendingMessage;
    }

    public boolean isPendingFinished() {
        return pendingFinished;
    }

    public void setPendingFinished(boolean pendingFinished) {
        this.pendingFinished = pendingFinished;
    }

    public boolean isPictureMessage() {
        return pictureMessage;
    }

    public void setPictureMessage(boolean pictureMessage) {
        this.pictureMessage = pictureMessage;
    }
}
