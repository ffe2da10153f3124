package com.application.xeropan.models.dto;

import java.util.List;

/**
 * One page of in-app notifications; a non-empty next means another page follows.
 */
public class InAppNotificationsWrapperDTO extends BaseResponseDTO {
    private List<InAppNotificationsDTO> notifications;
    private String next;

    public List<InAppNotificationsDTO> getNotifications() {
        return notifications;
    }

    public String getNext() {
        return next;
    }
}
