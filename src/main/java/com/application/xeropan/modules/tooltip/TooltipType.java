package com.application.xeropan.modules.tooltip;

import java.util.Locale;

/**
 * A one-time tooltip of a screen. getUserSettingsKey() names the settings flag that records that
 * the user has closed it.
 */
public enum TooltipType {
    CHAT_BOT,
    CHAT_BOT_CLICKABLE_TEXT,
    CHAT_BOT_VOICE_RECORDER,
    CHAT_BOT_VOICE_SPEED,
    DAILY_LESSON,
    EXPRESSION_LEARNER,
    GRAMMAR,
    LEVEL_LIST,
    THEMATIC_LESSON;

    public String getUserSettingsKey() {
        return "tooltip_" + name().toLowerCase(Locale.US) + "_completed";
    }
}
