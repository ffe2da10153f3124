package com.application.xeropan.models.dto;

import java.util.List;

/**
 * The chatbot lessons of one level (island).
 */
public class ChatBotGroupsDTO {
    private int level;
    private List<LessonDTO> lessons;

    public int getLevel() {
        return level;
    }

    public List<LessonDTO> getLessons() {
        return lessons;
    }
}
