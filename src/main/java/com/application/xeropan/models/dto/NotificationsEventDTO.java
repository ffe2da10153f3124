package com.application.xeropan.models.dto;

/**
 * A part of an in-app notification's text that refers to something, e.g. the user whose name it
 * shows (type USER_NAME, value = that user's id).
 */
public class NotificationsEventDTO {
    private EvenType type;
    private int value;

    public enum EvenType {
        USER_NAME
    }

    public EvenType getType() {
        return type;
    }

    public int getValue() {
        return value;
    }
}
