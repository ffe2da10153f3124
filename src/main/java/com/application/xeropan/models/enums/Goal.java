package com.application.xeropan.models.enums;

/**
 * Why the user learns, chosen during onboarding. getGoalValue() is the number saved in the
 * settings and sent to the server with the profile; SKIP (0) means no goal was chosen.
 */
public enum Goal {
    SKIP(0),
    CARRIER(1),
    LANGUAGE_EXAM(2),
    TRAVELING(3);

    private final int goalValue;

    Goal(int goalValue) {
        this.goalValue = goalValue;
    }

    public int getGoalValue() {
        return goalValue;
    }
}
