package com.application.xeropan.models.enums;

/**
 * The kind of a message shown in the info bar.
 */
public enum NotificationType {
    CEO_MESSAGE,
    CLASSROOM_JOIN_TO_CLASS,
    CLASSROOM_INTERESTS_SAVED,
    NOTIFICATIONS_DISABLED
}
