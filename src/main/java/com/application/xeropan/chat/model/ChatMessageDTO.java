package com.application.xeropan.chat.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A chat message, both ways. The bot's reply (JSON from the chatbot endpoint) carries the text
 * (lines separated by "<br />"), the bot's emotion, the help options, the conversation progress
 * (0-100) and the names of the goals this message earned. On screen a bot reply is a container
 * whose lines are in getGroupedMessages(); a user message has no grouped lines; a local closing
 * message carries a CloseMessage.
 */
public class ChatMessageDTO extends ChatMessage {
    private String message;
    private String messageText;
    private String emotion;
    private List<ChatHelpTextModel> helpTexts;
    private int progress;
    private List<String> earnedGoals;
    private ChatMessageStatus status;
    private int senderId;
    private int receiverId;
    private long timestamp;
    private boolean hasHelpText;
    private boolean goodAnswer;
    private CloseMessage closeMessage;

    public ChatMessageDTO() {
    }

    public ChatMessageDTO(ChatMessageDTO other) {
        this.message = other.message;
        this.messageText = other.messageText;
        this.emotion = other.emotion;
        this.helpTexts = other.helpTexts;
        this.progress = other.progress;
        this.earnedGoals = other.earnedGoals;
        this.status = other.status;
        this.senderId = other.senderId;
        this.receiverId = other.receiverId;
        this.timestamp = other.timestamp;
        this.hasHelpText = other.hasHelpText;
        this.goodAnswer = other.goodAnswer;
        this.closeMessage = other.closeMessage;
        this.botWritingSpeed = other.botWritingSpeed;
        this.pendingMessage = other.pendingMessage;
        this.pendingFinished = other.pendingFinished;
        this.pictureMessage = other.pictureMessage;
    }

    public ChatMessageDTO(String message, ChatMessageStatus status, int senderId, int receiverId, long timestamp) {
        this.message = message;
        this.status = status;
        this.senderId = senderId;
        this.receiverId = receiverId;
        this.timestamp = timestamp;
    }

    public ChatMessageDTO(String message, ChatMessageStatus status, int senderId, int receiverId, long timestamp,
                          int botWritingSpeed, boolean pictureMessage) {
        this(message, status, senderId, receiverId, timestamp);
        this.botWritingSpeed = botWritingSpeed;
        this.pictureMessage = pictureMessage;
    }

    public ChatMessageDTO(String message, ChatMessageStatus status, int senderId, int receiverId, long timestamp,
                          CloseMessage closeMessage) {
        this(message, status, senderId, receiverId, timestamp);
        this.closeMessage = closeMessage;
    }

    /**
     * Adds a line to the group, in front: entry 0 is always the line added last.
     */
    public void addNewMessage(ChatMessage chatMessage) {
        groupedMessages.add(0, chatMessage);
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * The cleaned text of one line; the raw message when none was set.
     */
    public String getMessageText() {
        return messageText != null ? messageText : message;
    }

    public void setMessageText(String messageText) {
        this.messageText = messageText;
    }

    public String getEmotion() {
        return emotion;
    }

    public List<ChatHelpTextModel> getHelpTexts() {
        if (helpTexts == null) {
            helpTexts = new ArrayList<>();
        }
        return helpTexts;
    }

    public int getProgress() {
        return progress;
    }

    public List<String> getEarnedGoals() {
        return earnedGoals;
    }

    public void setEarnedGoals(List<String> earnedGoals) {
        this.earnedGoals = earnedGoals;
    }

    public ChatMessageStatus getStatus() {
        return status;
    }

    public int getSenderId() {
        return senderId;
    }

    public int getReceiverId() {
        return receiverId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean hasHelpText() {
        return hasHelpText;
    }

    public void setHasHelpText(boolean hasHelpText) {
        this.hasHelpText = hasHelpText;
    }

    public boolean isGoodAnswer() {
        return goodAnswer;
    }

    public void setGoodAnswer(boolean goodAnswer) {
        this.goodAnswer = goodAnswer;
    }

    public CloseMessage getCloseMessage() {
        return closeMessage;
    }
}
