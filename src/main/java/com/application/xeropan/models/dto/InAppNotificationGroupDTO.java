package com.application.xeropan.models.dto;

import java.util.List;

/**
 * A section of the in-app notification list (built locally from the pages): a title and the
 * notifications under it.
 */
public class InAppNotificationGroupDTO {
    private String title;
    private List<InAppNotificationsDTO> notifications;

    public InAppNotificationGroupDTO(String title, List<InAppNotificationsDTO> notifications) {
        this.title = title;
        this.notifications = notifications;
    }

    public String getTitle() {
        return title;
    }

    public List<InAppNotificationsDTO> getNotifications() {
        return notifications;
    }
}
