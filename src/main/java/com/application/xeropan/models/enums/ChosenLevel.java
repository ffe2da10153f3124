package com.application.xeropan.models.enums;

/**
 * A level the user can start from when none has been saved. getLevel() is the island index
 * (0 is the first island).
 */
public enum ChosenLevel {
    BEGINNER(0);

    private final int level;

    ChosenLevel(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }
}
