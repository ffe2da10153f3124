package com.application.xeropan.tests;

import com.application.xeropan.android.Settings;
import com.application.xeropan.chat.model.ChatBotSpeed;
import com.application.xeropan.models.dto.UserDTO;

/**
 * The settings one lesson screen reads and writes: sounds, slow replay, the chatbot flags, and the
 * user's pro and time-limit state. Everything is stored in the app's Settings; the user is the one
 * known when the lesson opened and is null in a sample lesson, which then counts as neither pro
 * nor time-limited.
 */
public class LessonSettingsManager {

    private final Settings settings;
    private final UserDTO user;

    public LessonSettingsManager(Settings settings, UserDTO user) {
        this.settings = settings;
        this.user = user;
    }

    public boolean isLessonSoundsEnabled() {
        return settings.getLessonSoundsEnabled();
    }

    public void setLessonSoundsEnabled(boolean enabled) {
        settings.setLessonSoundsEnabled(enabled);
    }

    public boolean isSlowSoundPlayEnabled() {
        return settings.isSlowSoundPlayEnabled();
    }

    public boolean hasTimeInLessonsLimit() {
        return user != null && user.hasTimeInLessonsLimit();
    }

    public boolean isProUser() {
        return user != null && user.isPro();
    }

    public boolean isTeachbotLessonIntroShown() {
        return settings.isTeachbotLessonIntroShown();
    }

    public ChatBotSpeed getChatbotSpeedOverride() {
        return settings.getChatbotSpeedOverride();
    }

    public void setChatbotSpeedOverride(ChatBotSpeed speed) {
        settings.setChatbotSpeedOverride(speed);
    }

    public boolean isChatBotEvaluationOpened() {
        return settings.isChatBotEvaluationOpened();
    }

    public void setChatBotEvaluationOpened() {
        settings.setChatBotEvaluationOpened(true);
    }

    public boolean isChatBotOnboardingDone() {
        return settings.isChatBotOnboardingDone();
    }

    public void setChatBotOnboardingDone() {
        settings.setChatBotOnboardingDone(true);
    }
}
