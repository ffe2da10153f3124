package com.application.xeropan.models.enums;

/**
 * The kind of a lesson. The server sends the constant's name; the type picks the screen that runs
 * the lesson (content pages and tests, the chatbot, the expression learner) and how its result is
 * shown.
 */
public enum LessonType {
    LESSON,
    DAILY,
    BONUS_LESSON,
    ONBOARDING_LESSON,
    PLACEMENT_TEST,
    GRAMMAR,
    GRAMMAR_PRACTICE,
    CHAT_BOT,
    EXPRESSION_LEARNER,
    MONSTER,
    CHECKPOINT
}
