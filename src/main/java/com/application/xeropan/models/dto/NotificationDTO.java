package com.application.xeropan.models.dto;

import com.application.xeropan.models.enums.NotificationType;

/**
 * A message shown in the info bar: a push fetched from the server, a CEO message, or one the
 * app builds itself. icon is the name of a drawable. notificationGroupType is the ordinal of a
 * CeoMessageType for CEO messages.
 */
public class NotificationDTO {
    private NotificationType type;
    private String icon;
    private String title;
    private String description;
    private int notificationGroupType;

    public NotificationDTO(NotificationType type, String icon, String title, String description) {
        this.type = type;
        this.icon = icon;
        this.title = title;
        this.description = description;
    }

    public NotificationType getType() {
        return type;
    }

    public String getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public int getNotificationGroupType() {
        return notificationGroupType;
    }
}
