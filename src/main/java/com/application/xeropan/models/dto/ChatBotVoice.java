package com.application.xeropan.models.dto;

/**
 * The voice a chatbot speaks with. getVoice() is the cloud voice name's suffix, appended to the
 * language code ("en-US" + "-" + "Wavenet-F"). SYSTEM uses the device's own speech engine.
 * FEMALE_EN_US_1 is the female en-US voice used in place of FEMALE_1 for en-US.
 */
public enum ChatBotVoice {
    FEMALE_1("Wavenet-A", false),
    MALE_1("Wavenet-B", false),
    FEMALE_EN_US_1("Wavenet-F", false),
    SYSTEM(null, true);

    private final String voice;
    private final boolean systemVoice;

    ChatBotVoice(String voice, boolean systemVoice) {
        this.voice = voice;
        this.systemVoice = systemVoice;
    }

    public String getVoice() {
        return voice;
    }

    public boolean isSystemVoice() {
        return systemVoice;
    }
}
