/*
 * Holds immutable audio settings for GCPTTS, made through Builder. In synthesize, the encoding's
 * enum name is sent in the request and, lower-cased, becomes the temp file's extension. A plain
 * build() gives MP3, rate 1.0 and pitch 0.
 */
package com.application.xeropan.tts.gcp;

/**
 * How the cloud voice renders audio: format, speaking rate (1.0 = normal) and pitch.
 */
public class AudioConfig {
    private final EAudioEncoding audioEncoding;
    private final float speakingRate;
    private final float pitch;

    private AudioConfig(Builder builder) {
        this.audioEncoding = builder.audioEncoding;
        this.speakingRate = builder.speakingRate;
        this.pitch = builder.pitch;
    }

    public EAudioEncoding getAudioEncoding() {
        return audioEncoding;
    }

    public float getSpeakingRate() {
        return speakingRate;
    }

    public float getPitch() {
        return pitch;
    }

    public static class Builder {
        private EAudioEncoding audioEncoding = EAudioEncoding.MP3;
        private float speakingRate = 1.0f;
        /**
         * The default pitch here is 0, not the 1.0 that AndroidVoice uses.
         */
        private float pitch = 0f;

        public Builder addAudioEncoding(EAudioEncoding audioEncoding) {
            this.audioEncoding = audioEncoding;
            return this;
        }

        public Builder addSpeakingRate(float speakingRate) {
            this.speakingRate = speakingRate;
            return this;
        }

        public Builder addPitch(float pitch) {
            this.pitch = pitch;
            return this;
        }

        public AudioConfig build() {
            return new AudioConfig(this);
        }
    }
}
