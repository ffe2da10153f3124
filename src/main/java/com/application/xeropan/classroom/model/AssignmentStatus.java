package com.application.xeropan.classroom.model;

/**
 * Whether an assignment can still be solved (OPEN) or is past its deadline (CLOSED).
 */
public enum AssignmentStatus {
    OPEN,
    CLOSED
}
