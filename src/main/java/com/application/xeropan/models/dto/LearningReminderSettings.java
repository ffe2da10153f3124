package com.application.xeropan.models.dto;

import java.util.List;

/**
 * The learning reminder (push notification) settings, read and written as a whole: whether the
 * reminder is on, its time of day, and the weekdays it fires on (1 = Monday .. 7 = Sunday).
 */
public class LearningReminderSettings {
    private boolean enabled;
    private int hour;
    private int minute;
    private List<Integer> days;

    public LearningReminderSettings(boolean enabled, int hour, int minute, List<Integer> days) {
        this.enabled = enabled;
        this.hour = hour;
        this.minute = minute;
        this.days = days;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    public List<Integer> getDays() {
        return days;
    }
}
