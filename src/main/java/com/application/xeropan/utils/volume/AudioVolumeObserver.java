package com.application.xeropan.utils.volume;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

/**
 * Watches the volume of one audio stream (through the system settings, which change with every
 * volume step) and tells a listener about each change.
 */
public class AudioVolumeObserver {

    private final Context context;
    private final AudioManager audioManager;
    private ContentObserver observer;

    public AudioVolumeObserver(Context context) {
        this.context = context.getApplicationContext();
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Starts watching streamType (e.g. AudioManager.STREAM_MUSIC); a second call replaces the
     * first.
     */
    public void register(final int streamType, final OnAudioVolumeChangedListener listener) {
        unregister();
        final int maxVolume = audioManager.getStreamMaxVolume(streamType);
        observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
            private int lastVolume = audioManager.getStreamVolume(streamType);

            @Override
            public void onChange(boolean selfChange) {
                int volume = audioManager.getStreamVolume(streamType);
                if (volume != lastVolume) {
                    lastVolume = volume;
                    listener.onAudioVolumeChanged(volume, maxVolume);
                }
            }
        };
        context.getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, observer);
    }

    public void unregister() {
        if (observer != null) {
            context.getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }
    }
}
