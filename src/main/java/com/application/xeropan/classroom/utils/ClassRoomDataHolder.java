package com.application.xeropan.classroom.utils;

import com.application.xeropan.classroom.model.AssignmentDTO;
import com.application.xeropan.classroom.model.AssignmentResponse;
import com.application.xeropan.classroom.model.ClassRoom;
import com.application.xeropan.models.dto.LessonDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps in memory, for the whole app, the student's classrooms and open assignments as last
 * loaded, so other screens can show them without asking the classroom service again. Lessons
 * shown elsewhere get their open assignment attached from here.
 */
public final class ClassRoomDataHolder {
    private static List<ClassRoom> classRooms;
    private static List<AssignmentDTO> openAssignments = new ArrayList<>();

    private ClassRoomDataHolder() {
    }

    public static List<ClassRoom> getClassRooms() {
        return classRooms;
    }

    public static void setClassRooms(List<ClassRoom> classRooms) {
        ClassRoomDataHolder.classRooms = classRooms;
    }

    /**
     * The classroom with this id among the known ones; null when unknown.
     */
    public static ClassRoom getClassRoomById(String id) {
        if (classRooms == null || id == null) {
            return null;
        }
        for (ClassRoom classRoom : classRooms) {
            if (classRoom != null && id.equals(classRoom.getId())) {
                return classRoom;
            }
        }
        return null;
    }

    public static void setOpenAssignments(AssignmentResponse assignmentResponse) {
        openAssignments = assignmentResponse != null && assignmentResponse.getAssignments() != null
                ? new ArrayList<>(assignmentResponse.getAssignments()) : new ArrayList<AssignmentDTO>();
    }

    /**
     * Attaches to each lesson the open assignment set for it (by lesson id), or none.
     */
    public static void setAssignmentForLessonGroups(List<LessonDTO> lessons) {
        if (lessons == null) {
            return;
        }
        for (LessonDTO lesson : lessons) {
            if (lesson == null) {
                continue;
            }
            AssignmentDTO found = null;
            for (AssignmentDTO assignment : openAssignments) {
                if (assignment != null && assignment.getLesson() != null && assignment.getLesson().getId() == lesson.getId()) {
                    found = assignment;
                    break;
                }
            }
            lesson.setAssignment(found);
        }
    }
}
