package com.application.xeropan.core.event;

import com.application.xeropan.models.viewmodel.LessonVM;

/**
 * A lesson offered to continue with on a result screen was tapped.
 */
public class OpenLessonEventForContinue extends Event {

    private final LessonVM lesson;

    public OpenLessonEventForContinue(LessonVM lesson) {
        this.lesson = lesson;
    }

    public LessonVM getLesson() {
        return lesson;
    }
}
