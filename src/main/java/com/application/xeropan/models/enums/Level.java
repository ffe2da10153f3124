package com.application.xeropan.models.enums;

import com.application.xeropan.R;

/**
 * The starting level chosen on the onboarding level chooser. getValue() is the island index saved
 * in the settings and sent to the server (0 to 12, one per island); getIconResource() is that
 * island's picture.
 */
public enum Level {
    ABSOLUTE_BEGINNER(0, R.drawable.ic_level_0),
    BEGINNER(1, R.drawable.ic_level_1),
    ELEMENTARY(2, R.drawable.ic_level_2),
    UPPER_ELEMENTARY(3, R.drawable.ic_level_3),
    PRE_INTERMEDIATE(4, R.drawable.ic_level_4),
    LOWER_INTERMEDIATE(5, R.drawable.ic_level_5),
    INTERMEDIATE(6, R.drawable.ic_level_6),
    UPPER_INTERMEDIATE(7, R.drawable.ic_level_7),
    PRE_ADVANCED(8, R.drawable.ic_level_8),
    LOWER_ADVANCED(9, R.drawable.ic_level_9),
    ADVANCED(10, R.drawable.ic_level_10),
    UPPER_ADVANCED(11, R.drawable.ic_level_11),
    PROFICIENT(12, R.drawable.ic_level_12);

    private final int value;
    private final int iconResource;

    Level(int value, int iconResource) {
        this.value = value;
        this.iconResource = iconResource;
    }

    public int getValue() {
        return value;
    }

    public int getIconResource() {
        return iconResource;
    }
}
