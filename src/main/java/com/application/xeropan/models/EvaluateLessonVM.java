package com.application.xeropan.models;

/**
 * The rating part of a lesson's result screen: the stars won, the answers ("correct of all"), the
 * coins and level points earned, whether the user ranked up, and whether the lesson was passed
 * (the minimum level reached, or every goal of a sample lesson).
 */
public class EvaluateLessonVM {

    private final int stars;
    private final int allAnswers;
    private final int correctAnswers;
    private final int earnedCoins;
    private final int levelPointsIncreased;
    private final boolean rankUp;
    private final boolean minimumLevelReached;

    public EvaluateLessonVM(int stars, int allAnswers, int correctAnswers, int earnedCoins,
                            int levelPointsIncreased, boolean rankUp, boolean minimumLevelReached) {
        this.stars = stars;
        this.allAnswers = allAnswers;
        this.correctAnswers = correctAnswers;
        this.earnedCoins = earnedCoins;
        this.levelPointsIncreased = levelPointsIncreased;
        this.rankUp = rankUp;
        this.minimumLevelReached = minimumLevelReached;
    }

    public int getStars() {
        return stars;
    }

    public int getAllAnswers() {
        return allAnswers;
    }

    public int getCorrectAnswers() {
        return correctAnswers;
    }

    public int getEarnedCoins() {
        return earnedCoins;
    }

    public int getLevelPointsIncreased() {
        return levelPointsIncreased;
    }

    public boolean isRankUp() {
        return rankUp;
    }

    public boolean isMinimumLevelReached() {
        return minimumLevelReached;
    }
}
