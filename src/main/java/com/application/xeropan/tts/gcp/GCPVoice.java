package com.application.xeropan.tts.gcp;

/**
 * A cloud voice: its language code ("en-US") and full voice name ("en-US-Wavenet-F").
 */
public class GCPVoice {
    private final String languageCode;
    private final String name;

    public GCPVoice(String languageCode, String name) {
        this.languageCode = languageCode;
        this.name = name;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public String getName() {
        return name;
    }
}
