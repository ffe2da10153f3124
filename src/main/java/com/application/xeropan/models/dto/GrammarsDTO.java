package com.application.xeropan.models.dto;

import java.util.List;

/**
 * The grammar lessons of one level (island).
 */
public class GrammarsDTO {
    private int level;
    private List<LessonDTO> lessons;

    public int getLevel() {
        return level;
    }

    public List<LessonDTO> getLessons() {
        return lessons;
    }
}
