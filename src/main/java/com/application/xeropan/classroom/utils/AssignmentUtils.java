package com.application.xeropan.classroom.utils;

import com.application.xeropan.classroom.model.AssignmentDTO;

/**
 * Reads the fields a lesson start needs from an assignment that may be missing (a lesson opened
 * outside a classroom has none).
 */
public final class AssignmentUtils {

    private AssignmentUtils() {
    }

    public static String getSafeAssignmentId(AssignmentDTO assignment) {
        return assignment != null ? assignment.getId() : null;
    }

    public static String getSafeClassCodeFromAssignment(AssignmentDTO assignment) {
        return assignment != null ? assignment.getClassCode() : null;
    }

    public static boolean getSafeShowClassmatesResultFromAssignment(AssignmentDTO assignment) {
        return assignment != null && assignment.isShowClassmatesResult();
    }
}
