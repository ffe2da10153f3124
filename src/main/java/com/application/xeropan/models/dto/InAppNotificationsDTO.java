package com.application.xeropan.models.dto;

import java.util.Date;
import java.util.List;

/**
 * One row of the in-app notification list. notificationType selects what a tap opens (13-15 a
 * friend's profile from the USER_NAME event, 16 the shop, 17 the classroom of classroomId).
 * text is the row's text, imageUrl its avatar or icon (may be null); rows are grouped into day
 * sections by createdAt.
 */
public class InAppNotificationsDTO {
    private int notificationType;
    private List<NotificationsEventDTO> events;
    private String classroomId;
    private String text;
    private String imageUrl;
    private Date createdAt;

    public int getNotificationType() {
        return notificationType;
    }

    public List<NotificationsEventDTO> getEvents() {
        return events;
    }

    public String getClassroomId() {
        return classroomId;
    }

    public String getText() {
        return text;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public Date getCreatedAt() {
        return createdAt;
    }
}
