package com.application.xeropan.models;

import com.application.xeropan.models.dto.LevelDTO;
import com.application.xeropan.models.dto.UserDTO;

/**
 * What the profile header shows of a user: name, picture, PRO label, level and level points.
 */
public class ProfileFragmentVM {

    private final String name;
    private final String profileImageUrl;
    private final boolean pro;
    private final int level;
    private final int points;
    private final int percentage;

    /**
     * A user without a level shows level 0 with 0 points.
     */
    public ProfileFragmentVM(UserDTO user) {
        this.name = user.getName();
        this.profileImageUrl = user.getProfileImageUrl();
        this.pro = user.isPro();
        LevelDTO userLevel = user.getLevel();
        this.level = userLevel != null ? userLevel.getLevel() : 0;
        this.points = userLevel != null ? userLevel.getPoints() : 0;
        this.percentage = userLevel != null ? userLevel.getPercentage() : 0;
    }

    public String getName() {
        return name;
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    public boolean isPro() {
        return pro;
    }

    public int getLevel() {
        return level;
    }

    public int getPoints() {
        return points;
    }

    /**
     * The progress within the current level, 0..100.
     */
    public int getPercentage() {
        return percentage;
    }
}
