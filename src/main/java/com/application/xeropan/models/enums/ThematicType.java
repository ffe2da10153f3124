package com.application.xeropan.models.enums;

/**
 * The kind of a thematic card on an island: a group of lessons, or the monster that closes the
 * island (MONSTER_2).
 */
public enum ThematicType {
    LESSON,
    MONSTER_2
}
