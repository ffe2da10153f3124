package com.application.xeropan.classroom.model;

import com.application.xeropan.models.dto.LessonDTO;

import java.io.Serializable;

/**
 * A lesson a teacher assigned to a class. The classroom service sends only the lesson's
 * externalId; the full lesson is loaded from the main service and put in with setLesson.
 * classCode and showClassmatesResult travel with the assignment into the lesson screens.
 */
public class AssignmentDTO implements Serializable {
    private String id;
    private AssignmentStatus status;
    private LessonDTO lesson;
    private String classCode;
    private boolean showClassmatesResult;

    public AssignmentDTO() {
    }

    public String getId() {
        return id;
    }

    public AssignmentStatus getStatus() {
        return status;
    }

    public LessonDTO getLesson() {
        return lesson;
    }

    public void setLesson(LessonDTO lesson) {
        this.lesson = lesson;
    }

    public String getClassCode() {
        return classCode;
    }

    public boolean isShowClassmatesResult() {
        return showClassmatesResult;
    }
}
