package com.application.xeropan.models;

import com.application.xeropan.models.dto.LevelDTO;

/**
 * How one skill changed in a lesson: the points it gained (increase plus bonusPoints) and
 * the skill's level before the lesson (null while the result is loading). vocabulary marks the
 * vocabulary skill, the last of the five.
 */
public class SkillRateVM {

    private final int increase;
    private final int bonusPoints;
    private final boolean vocabulary;
    private final LevelDTO skillBefore;

    public SkillRateVM(int increase, int bonusPoints, boolean vocabulary, LevelDTO skillBefore) {
        this.increase = increase;
        this.bonusPoints = bonusPoints;
        this.vocabulary = vocabulary;
        this.skillBefore = skillBefore;
    }

    public int getIncrease() {
        return increase;
    }

    public int getBonusPoints() {
        return bonusPoints;
    }

    public int getAllEarnedPoints() {
        return increase + bonusPoints;
    }

    public boolean isVocabulary() {
        return vocabulary;
    }

    public LevelDTO getSkillBefore() {
        return skillBefore;
    }
}
