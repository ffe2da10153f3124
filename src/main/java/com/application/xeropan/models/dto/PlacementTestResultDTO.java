package com.application.xeropan.models.dto;

/**
 * Answer of the placement test evaluation: the level (island id) the user should start on.
 */
public class PlacementTestResultDTO {
    private int recommendedLevel;

    public int getRecommendedLevel() {
        return recommendedLevel;
    }
}
