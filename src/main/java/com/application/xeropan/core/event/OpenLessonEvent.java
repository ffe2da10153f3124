package com.application.xeropan.core.event;

import com.application.xeropan.classroom.model.AssignmentDTO;
import com.application.xeropan.models.viewmodel.LessonVM;

/**
 * A lesson item of a list was tapped to open the lesson. assignment is the classroom assignment the lesson was listed under, or null.
 */
public class OpenLessonEvent extends Event {

    private final LessonVM lesson;
    private final AssignmentDTO assignment;

    public OpenLessonEvent(LessonVM lesson, AssignmentDTO assignment) {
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
