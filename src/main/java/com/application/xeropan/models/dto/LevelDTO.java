package com.application.xeropan.models.dto;

import java.io.Serializable;

/**
 * A level with its points: the user's own level, and each skill of SkillPointDTO. oldLevel and
 * oldRank are set by the server after a lesson that raised the level or rank. percentage is the
 * progress within the current level (0-100).
 */
public class LevelDTO implements Serializable {
    private int level;
    private int points;
    private int percentage;
    private int oldLevel;
    private String oldRank;

    public LevelDTO() {
    }

    public int getLevel() {
        return level;
    }

    public int getPoints() {
        return points;
    }

    public int getPercentage() {
        return percentage;
    }

    public int getOldLevel() {
        return oldLevel;
    }

    public void setOldLevel(int oldLevel) {
        this.oldLevel = oldLevel;
    }

    public String getOldRank() {
        return oldRank;
    }

    public void setOldRank(String oldRank) {
        this.oldRank = oldRank;
    }
}
