package com.application.xeropan.models.dto;

import java.util.List;

/**
 * An island (level) with its thematics and bonus lessons. starsForChangeLevel is the number of
 * stars needed to open the next island; lastLearnedInfo points at the thematic the user last
 * learned in (null when none).
 */
public class IslandDTO extends BaseResponseDTO {
    private int id;
    private List<ThematicDTO> thematics;
    private List<LessonDTO> bonusLessons;
    private int starsForChangeLevel;
    private boolean nextIslandIsOpened;
    private LastLearnedInfo lastLearnedInfo;

    public int getId() {
        return id;
    }

    public List<ThematicDTO> getThematics() {
        return thematics;
    }

    public List<LessonDTO> getBonusLessons() {
        return bonusLessons;
    }

    public int getStarsForChangeLevel() {
        return starsForChangeLevel;
    }

    public boolean isNextIslandIsOpened() {
        return nextIslandIsOpened;
    }

    public LastLearnedInfo getLastLearnedInfo() {
        return lastLearnedInfo;
    }

    /**
     * The thematic the user last learned in, with its illustration.
     */
    public static class LastLearnedInfo {
        private int thematicId;
        private String illustrationImageRes;

        public int getThematicId() {
            return thematicId;
        }

        public String getIllustrationImageRes() {
            return illustrationImageRes;
        }
    }
}
