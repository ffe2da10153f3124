/*
 * Completes a student profile load. When the jdeferred promise resolves, the ProfileDTO result
 * goes to onStudentLoaded on the captured activity, together with the Student and error-display
 * flag fixed at construction.
 */
package com.application.xeropan.fragments;

import com.application.xeropan.classroom.model.Student;
import com.application.xeropan.models.dto.ProfileDTO;

import org.jdeferred.DoneCallback;

public final class ClassroomJoinStudentDoneCallback implements DoneCallback {

    private final ClassroomJoinDialogActivity classroomJoinDialogActivity;
    private final Student student;
    private final boolean showErrors;

    public ClassroomJoinStudentDoneCallback(ClassroomJoinDialogActivity classroomJoinDialogActivity, Student student, boolean showErrors) {
        this.classroomJoinDialogActivity = classroomJoinDialogActivity;
        this.student = student;
        this.showErrors = showErrors;
    }

    @Override
    public void onDone(Object obj) {
        // The cast throws ClassCastException if the promise resolves with anything other than a
        // ProfileDTO. A null result passes through as null.
        this.classroomJoinDialogActivity.onStudentLoaded(this.student, this.showErrors, (ProfileDTO) obj);
    }
}
