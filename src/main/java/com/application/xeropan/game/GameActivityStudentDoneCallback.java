/*
 * Handles a resolved jdeferred promise for one student in one classroom by handing both, plus the
 * resolved profile, to GameActivity.onStudentDone.
 */
package com.application.xeropan.game;

import com.application.xeropan.classroom.model.ClassRoom;
import com.application.xeropan.classroom.model.Student;
import com.application.xeropan.models.dto.ProfileDTO;

import org.jdeferred.DoneCallback;

public final class GameActivityStudentDoneCallback implements DoneCallback {
    private final GameActivity activity;
    private final Student student;
    private final ClassRoom classRoom;

    public GameActivityStudentDoneCallback(GameActivity activity, Student student, ClassRoom classRoom) {
        this.activity = activity;
        this.student = student;
        this.classRoom = classRoom;
    }

    @Override
    public final void onDone(Object obj) {
        // The resolved value must be a ProfileDTO or null; any other type throws
        // ClassCastException before the activity is reached.
        this.activity.onStudentDone(this.student, this.classRoom, (ProfileDTO) obj);
    }
}
