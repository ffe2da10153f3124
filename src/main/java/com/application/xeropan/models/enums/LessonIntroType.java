package com.application.xeropan.models.enums;

/**
 * Which introduction the lesson intro screen shows.
 */
public enum LessonIntroType {
    TEACHBOT_INTRO
}
