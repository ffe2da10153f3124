package com.application.xeropan.models.dto;

import com.application.xeropan.models.enums.ThematicType;

import java.util.List;

/**
 * A thematic (group of lessons) on an island. illustrationImageRes names the drawable of its
 * illustration. statistic holds the share of stars collected in it; lessons are its lessons
 * (sent when a single thematic is fetched).
 */
public class ThematicDTO {
    private int id;
    private String name;
    private String illustrationImageRes;
    private ThematicType thematicType;
    private Statistic statistic;
    private List<LessonDTO> lessons;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIllustrationImageRes() {
        return illustrationImageRes;
    }

    public ThematicType getThematicType() {
        return thematicType;
    }

    public Statistic getStatistic() {
        return statistic;
    }

    public List<LessonDTO> getLessons() {
        return lessons;
    }

    /**
     * The user's progress in the thematic.
     */
    public static class Statistic {
        private CollectedStar collectedStar;

        public CollectedStar getCollectedStar() {
            return collectedStar;
        }
    }

    /**
     * Stars collected in the thematic, as a percentage of all its stars (0-100).
     */
    public static class CollectedStar {
        private int percentage;

        public int getPercentage() {
            return percentage;
        }
    }
}
