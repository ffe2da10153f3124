package com.application.xeropan.classroom.model;

import com.application.xeropan.core.event.Event;

import java.util.List;

/**
 * Carries a fresh list of the student's classes to the "my classes" page.
 */
public class RefreshMyClassesEvent extends Event {
    private final List<ClassRoom> classRooms;

    public RefreshMyClassesEvent(List<ClassRoom> classRooms) {
        this.classRooms = classRooms;
    }

    public List<ClassRoom> getClassRooms() {
        return classRooms;
    }
}
