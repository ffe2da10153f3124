/*
 * Defers loading a Student into SettingsActivity; the student is fixed at construction, so every
 * run passes that same instance to loadStudent.
 */
package com.application.xeropan;

import com.application.xeropan.classroom.model.Student;

public final class SettingsStudentRunnable implements Runnable {
    private final SettingsActivity activity;
    private final Student student;

    public SettingsStudentRunnable(SettingsActivity activity, Student student) {
        this.activity = activity;
        this.student = student;
    }

    @Override
    public final void run() {
        this.activity.loadStudent(this.student);
    }
}
