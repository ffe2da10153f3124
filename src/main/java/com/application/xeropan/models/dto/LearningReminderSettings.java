package com.application.xeropan.models.dto;

/**
 * The learning reminder (push notification) settings, read and written as a whole.
 */
public class LearningReminderSettings {
}
