package com.application.xeropan.models;

import android.content.res.Resources;

import com.application.xeropan.R;
import com.application.xeropan.models.dto.LevelDTO;
import com.application.xeropan.models.dto.SkillPointDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * The skills part of a lesson's result screen: what the lesson gave to each of the five skills.
 */
public class LessonSkillsVM {

    /**
     * One bar of the skills part: the skill's name and level, and its points before and after the
     * lesson.
     */
    public static class SkillRewardProgress {
        private final String skillName;
        private final int level;
        private final int pointsBefore;
        private final int pointsAfter;
        private final int earnedPoints;
        private final boolean vocabulary;

        public SkillRewardProgress(String skillName, int level, int pointsBefore, int pointsAfter,
                                   int earnedPoints, boolean vocabulary) {
            this.skillName = skillName;
            this.level = level;
            this.pointsBefore = pointsBefore;
            this.pointsAfter = pointsAfter;
            this.earnedPoints = earnedPoints;
            this.vocabulary = vocabulary;
        }

        public String getSkillName() {
            return skillName;
        }

        public int getLevel() {
            return level;
        }

        public int getPointsBefore() {
            return pointsBefore;
        }

        public int getPointsAfter() {
            return pointsAfter;
        }

        public int getEarnedPoints() {
            return earnedPoints;
        }

        public boolean isVocabulary() {
            return vocabulary;
        }
    }

    private final SkillRateVM writing;
    private final SkillRateVM reading;
    private final SkillRateVM speaking;
    private final SkillRateVM listening;
    private final SkillRateVM vocabulary;

    public LessonSkillsVM(SkillRateVM writing, SkillRateVM reading, SkillRateVM speaking,
                          SkillRateVM listening, SkillRateVM vocabulary) {
        this.writing = writing;
        this.reading = reading;
        this.speaking = speaking;
        this.listening = listening;
        this.vocabulary = vocabulary;
    }

    /**
     * The five bars in the order writing, reading, speaking, listening, vocabulary. skillPoints
     * holds the skills after the lesson; the points before come from each rate's old level, or
     * else from the points after minus the gain (never below 0).
     */
    public List<SkillRewardProgress> getSkillRewardProgresses(SkillPointDTO skillPoints, Resources resources) {
        List<SkillRewardProgress> progresses = new ArrayList<>();
        progresses.add(buildProgress(resources.getString(R.string.skill_writing), writing, skillPoints.getWriting()));
        progresses.add(buildProgress(resources.getString(R.string.skill_reading), reading, skillPoints.getReading()));
        progresses.add(buildProgress(resources.getString(R.string.skill_speaking), speaking, skillPoints.getSpeaking()));
        progresses.add(buildProgress(resources.getString(R.string.skill_listening), listening, skillPoints.getListening()));
        progresses.add(buildProgress(resources.getString(R.string.skill_vocabulary), vocabulary, skillPoints.getVocabulary()));
        return progresses;
    }

    private SkillRewardProgress buildProgress(String name, SkillRateVM rate, LevelDTO current) {
        int level = current != null ? current.getLevel() : 0;
        int pointsAfter = current != null ? current.getPoints() : 0;
        int earned = rate.getAllEarnedPoints();
        int pointsBefore = rate.getSkillBefore() != null
                ? rate.getSkillBefore().getPoints()
                : Math.max(0, pointsAfter - earned);
        return new SkillRewardProgress(name, level, pointsBefore, pointsAfter, earned, rate.isVocabulary());
    }
}
