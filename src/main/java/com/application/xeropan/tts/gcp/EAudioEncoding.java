package com.application.xeropan.tts.gcp;

/**
 * Audio formats the cloud voice can return.
 */
public enum EAudioEncoding {
    MP3,
    LINEAR16,
    OGG_OPUS
}
