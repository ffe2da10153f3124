/*
 * Holds immutable settings for the device voice, made through Builder and read by
 * AndroidTTS.applyVoice. A build() with no add calls gives English at pitch 1.0 and rate 1.0. Each
 * add method returns the same builder for chaining.
 */
package com.application.xeropan.tts.android;

import java.util.Locale;

/**
 * Settings of the on-device voice: language, pitch and speaking rate (1.0 = normal).
 */
public class AndroidVoice {
    private final Locale language;
    private final float pitch;
    private final float speakingRate;

    /**
     * The values are copied at build time, so changing the builder afterwards does not alter a
     * voice already built.
     */
    private AndroidVoice(Builder builder) {
        this.language = builder.language;
        this.pitch = builder.pitch;
        this.speakingRate = builder.speakingRate;
    }

    public Locale getLanguage() {
        return language;
    }

    public float getPitch() {
        return pitch;
    }

    public float getSpeakingRate() {
        return speakingRate;
    }

    public static class Builder {
        private Locale language = Locale.ENGLISH;
        private float pitch = 1.0f;
        private float speakingRate = 1.0f;

        public Builder addLanguage(Locale language) {
            this.language = language;
            return this;
        }

        public Builder addPitch(float pitch) {
            this.pitch = pitch;
            return this;
        }

        public Builder addSpeakingRate(float speakingRate) {
            this.speakingRate = speakingRate;
            return this;
        }

        public AndroidVoice build() {
            return new AndroidVoice(this);
        }
    }
}
