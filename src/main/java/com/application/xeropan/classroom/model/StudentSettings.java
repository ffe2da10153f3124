package com.application.xeropan.classroom.model;

/**
 * The student's notification settings in one classroom.
 */
public class StudentSettings {
    private boolean notificationAboutNewAssignments;
    private boolean notificationBeforeAssignmentDeadline;

    public StudentSettings(boolean notificationAboutNewAssignments, boolean notificationBeforeAssignmentDeadline) {
        this.notificationAboutNewAssignments = notificationAboutNewAssignments;
        this.notificationBeforeAssignmentDeadline = notificationBeforeAssignmentDeadline;
    }

    public boolean isNotificationAboutNewAssignments() {
        return notificationAboutNewAssignments;
    }

    public boolean isNotificationBeforeAssignmentDeadline() {
        return notificationBeforeAssignmentDeadline;
    }
}
