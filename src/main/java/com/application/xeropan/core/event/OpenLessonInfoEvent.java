package com.application.xeropan.core.event;

import com.application.xeropan.classroom.model.AssignmentDTO;
import com.application.xeropan.models.viewmodel.LessonVM;

/**
 * The info button of a lesson item was tapped to show the lesson's details. assignment is the classroom assignment the lesson was listed under, or null.
 */
public class OpenLessonInfoEvent extends Event {

    private final LessonVM lesson;
    private final AssignmentDTO assignment;

    public OpenLessonInfoEvent(LessonVM lesson, AssignmentDTO assignment) {
        this.lesson = lesson;
        this.assignment = assignment;
    }

    public LessonVM getLesson() {
        return lesson;
    }

    public AssignmentDTO getAssignment() {
        return assignment;
    }
}
