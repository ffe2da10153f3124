package com.application.xeropan.models.dto;

import java.util.List;

/**
 * One page of the weekly lessons; a non-empty next means another page follows.
 */
public class DailyLessonsDTO {
    private List<LessonDTO> lessons;
    private String next;

    public List<LessonDTO> getLessons() {
        return lessons;
    }

    public String getNext() {
        return next;
    }
}
