package com.application.xeropan.utils.volume;

/**
 * Told when the volume of the watched audio stream changes.
 */
public interface OnAudioVolumeChangedListener {
    void onAudioVolumeChanged(int currentVolume, int maxVolume);
}
