package com.application.xeropan.utils;

import com.application.xeropan.android.Settings;

/**
 * Reads a chosen level that an older version of the app stored as text instead of an int.
 */
public final class ChosenLevelWrapper {

    private ChosenLevelWrapper() {
    }

    /**
     * "3" gives 3. Null or text that is not a whole number gives Settings.NO_LEVEL.
     */
    public static int parseLevelFromStringToInt(String level) {
        if (level == null) {
            return Settings.NO_LEVEL;
        }
        try {
            return Integer.parseInt(level.trim());
        } catch (NumberFormatException e) {
            return Settings.NO_LEVEL;
        }
    }
}
