package com.application.xeropan.core.event;

import com.application.xeropan.models.dto.LessonDTO;

/**
 * The one free use of the mini grammar was spent in this lesson; the mini grammar locks for users
 * without PRO.
 */
public class LockMiniGrammarEvent extends Event {

    private final LessonDTO lesson;

    public LockMiniGrammarEvent(LessonDTO lesson) {
        this.lesson = lesson;
    }

    public LessonDTO getLesson() {
        return lesson;
    }
}
