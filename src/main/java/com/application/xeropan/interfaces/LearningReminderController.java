package com.application.xeropan.interfaces;

/**
 * Hears the learning reminder view: when the reminder is switched on or off, and when the view has
 * been filled with the saved settings.
 */
public interface LearningReminderController {
    void reminderEnabled(boolean reminderEnabled);

    void reminderBindFinished();
}
