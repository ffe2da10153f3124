/*
 * Holds the server's lesson evaluation answer as plain fields with getters; nothing here computes
 * anything, the values arrive when the response is read and screens only read them. Apart from
 * showRateApp, which has a setter, no field can change after that. It and its two nested holders
 * implement Serializable, so the object can be serialized as a whole as long as its DTO members
 * can.
 */
package com.application.xeropan.models.responses;

import com.application.xeropan.models.dto.FriendDTO;
import com.application.xeropan.models.dto.LessonDTO;
import com.application.xeropan.models.dto.UserDTO;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of a lesson evaluation: the stars, coins and level points earned, the skill point
 * gains, the updated user, friends' results on the lesson and the lessons offered next.
 * islandCompleted is the id of the island the lesson completed (null otherwise).
 */
public class LessonResultResponse implements Serializable {
    private UserDTO user;
    private int stars;
    private int earnedCoins;
    private int levelPointsIncreased;
    private boolean minimumLevelReached;
    /**
     * correctAnswers counts against allAnswers, e.g. 7 and 10 for seven right out of ten; both
     * default to 0 when absent, so any ratio must guard against dividing by zero.
     */
    private int correctAnswers;
    private int allAnswers;
    private ExpressionCount expressionCount;
    private IncreasedSkillPoints incraseSkillPoints;
    /**
     * An Integer rather than an int so that null can mean no island was completed; an int would
     * read 0 and could not be told apart from a real id of 0.
     */
    private Integer islandCompleted;
    private List<FriendDTO> friends;
    private List<LessonDTO> continueWithLessons;
    private boolean salesPopup;
    private boolean showRateApp;

    public UserDTO getUser() {
        return user;
    }

    public int getStars() {
        return stars;
    }

    public int getEarnedCoins() {
        return earnedCoins;
    }

    public int getLevelPointsIncreased() {
        return levelPointsIncreased;
    }

    public boolean isMinimumLevelReached() {
        return minimumLevelReached;
    }

    public int getCorrectAnswers() {
        return correctAnswers;
    }

    public int getAllAnswers() {
        return allAnswers;
    }

    public ExpressionCount getExpressionCount() {
        return expressionCount;
    }

    public IncreasedSkillPoints getIncraseSkillPoints() {
        return incraseSkillPoints;
    }

    public Integer getIslandCompleted() {
        return islandCompleted;
    }

    public List<FriendDTO> getFriends() {
        return friends;
    }

    public List<LessonDTO> getContinueWithLessons() {
        return continueWithLessons;
    }

    public boolean hasSalesPopup() {
        return salesPopup;
    }

    public boolean showRateApp() {
        return showRateApp;
    }

    /**
     * The only setter: a caller may override the server's rate-app flag after the answer arrived,
     * while every other value stays as received.
     */
    public void setShowRateApp(boolean showRateApp) {
        this.showRateApp = showRateApp;
    }

    /**
     * The user's active and passive expression counts after the lesson.
     */
    public static class ExpressionCount implements Serializable {
        private int active;
        private int passive;

        public int getActive() {
            return active;
        }

        public int getPassive() {
            return passive;
        }
    }

    /**
     * Points gained in each skill by the lesson.
     */
    public static class IncreasedSkillPoints implements Serializable {
        private int writing;
        private int reading;
        private int speaking;
        private int listening;
        private int vocabulary;

        public int getWriting() {
            return writing;
        }

        public int getReading() {
            return reading;
        }

        public int getSpeaking() {
            return speaking;
        }

        public int getListening() {
            return listening;
        }

        public int getVocabulary() {
            return vocabulary;
        }
    }
}
