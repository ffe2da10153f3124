package com.application.xeropan.models.dto;

import java.util.List;

/**
 * One row of the in-app notification list. notificationType selects what a tap opens (13-15 a
 * friend's profile from the USER_NAME event, 16 the shop, 17 the classroom of classroomId).
 */
public class InAppNotificationsDTO {
    private int notificationType;
    private List<NotificationsEventDTO> events;
    private String classroomId;

    public int getNotificationType() {
        return notificationType;
    }

    public List<NotificationsEventDTO> getEvents() {
        return events;
    }

    public String getClassroomId() {
        return classroomId;
    }
}
