/*
 * Holds a title and its lessons, filled field by field through the no-argument constructor and
 * plain setters; either field stays null until set, and the list reference is stored as given.
 */
package com.application.xeropan.models.dto;

import java.util.List;

/**
 * A titled group of lessons in a lesson list.
 */
public class LessonGroupDTO {
    private String title;
    private List<LessonDTO> lessons;

    public LessonGroupDTO() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<LessonDTO> getLessons() {
        return lessons;
    }

    public void setLessons(List<LessonDTO> lessons) {
        this.lessons = lessons;
    }
}
