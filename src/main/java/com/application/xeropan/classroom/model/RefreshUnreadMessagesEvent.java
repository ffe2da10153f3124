package com.application.xeropan.classroom.model;

import com.application.xeropan.core.event.Event;

/**
 * Asks the "my classes" page to redraw one class row (at position) from its local unread data.
 */
public class RefreshUnreadMessagesEvent extends Event {
    private final String classId;
    private final int position;

    public RefreshUnreadMessagesEvent(String classId, int position) {
        this.classId = classId;
        this.position = position;
    }

    public String getClassId() {
        return classId;
    }

    public int getPosition() {
        return position;
    }
}
