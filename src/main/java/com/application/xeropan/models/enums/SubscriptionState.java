package com.application.xeropan.models.enums;

/**
 * Whether the user may open an item (lesson, expression category): AVAILABLE, or LOCKED for
 * users without PRO. The server sends the constant's name.
 */
public enum SubscriptionState {
    AVAILABLE,
    LOCKED
}
