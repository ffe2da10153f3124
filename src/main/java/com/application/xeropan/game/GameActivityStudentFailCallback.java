/*
 * Failure counterpart of the student done callback: a rejected promise for one student and
 * classroom goes to GameActivity.onStudentFail together with the error.
 */
package com.application.xeropan.game;

import com.application.xeropan.classroom.model.ClassRoom;
import com.application.xeropan.classroom.model.Student;

import retrofit.RetrofitError;

import org.jdeferred.FailCallback;

public final class GameActivityStudentFailCallback implements FailCallback {
    private final GameActivity activity;
    private final Student student;
    private final ClassRoom classRoom;

    public GameActivityStudentFailCallback(GameActivity activity, Student student, ClassRoom classRoom) {
        this.activity = activity;
        this.student = student;
        this.classRoom = classRoom;
    }

    @Override
    public final void onFail(Object obj) {
        // Only a RetrofitError or null may be the rejection value; anything else throws
        // ClassCastException here.
        this.activity.onStudentFail(this.student, this.classRoom, (RetrofitError) obj);
    }
}
