package com.application.xeropan.models.dto;

import java.util.List;

/**
 * One section of the lesson catalogue: its name and lessons.
 */
public class LessonCatalogueCategoryDTO {
    private int id;
    private String name;
    private List<LessonDTO> lessons;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<LessonDTO> getLessons() {
        return lessons;
    }
}
