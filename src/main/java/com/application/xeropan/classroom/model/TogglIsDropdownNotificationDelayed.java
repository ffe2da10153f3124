package com.application.xeropan.classroom.model;

import com.application.xeropan.core.event.Event;

/**
 * Tells the island screen whether drop-down notifications must wait (while a classroom screen is
 * in front).
 */
public class TogglIsDropdownNotificationDelayed extends Event {
    private final boolean hasToDelayDropdownNotifications;

    public TogglIsDropdownNotificationDelayed(boolean hasToDelayDropdownNotifications) {
        this.hasToDelayDropdownNotifications = hasToDelayDropdownNotifications;
    }

    public boolean isHasToDelayDropdownNotifications() {
        return hasToDelayDropdownNotifications;
    }
}
