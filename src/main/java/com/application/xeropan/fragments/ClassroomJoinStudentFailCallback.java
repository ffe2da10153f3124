/*
 * Handles a failed student profile load. When the jdeferred promise is rejected, the RetrofitError
 * goes to onStudentLoadFailed on the captured activity, along with the Student and showErrors flag
 * set at construction.
 */
package com.application.xeropan.fragments;

import com.application.xeropan.classroom.model.Student;

import org.jdeferred.FailCallback;

import retrofit.RetrofitError;

public final class ClassroomJoinStudentFailCallback implements FailCallback {

    private final ClassroomJoinDialogActivity classroomJoinDialogActivity;
    private final Student student;
    private final boolean showErrors;

    public ClassroomJoinStudentFailCallback(ClassroomJoinDialogActivity classroomJoinDialogActivity, Student student, boolean showErrors) {
        this.classroomJoinDialogActivity = classroomJoinDialogActivity;
        this.student = student;
        this.showErrors = showErrors;
    }

    @Override
    public void onFail(Object obj) {
        // A rejection value that is not a RetrofitError makes this cast throw ClassCastException.
        // A null value passes through unchanged.
        this.classroomJoinDialogActivity.onStudentLoadFailed(this.student, this.showErrors, (RetrofitError) obj);
    }
}
