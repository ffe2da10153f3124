package com.application.xeropan.push;

/**
 * A chat push message kept in the settings until the chat is opened. The settings store it as
 * JSON (field names as keys).
 */
public class PushNotification {
    private int notificationId;
    private String conversationId;
    private String title;
    private String message;

    public int getNotificationId() {
        return notificationId;
    }

    public String getConversationId() {
        return conversationId;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }
}
