package com.application.xeropan.core;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * One player for the app's popup sounds, shared by every screen; stop() silences and releases it.
 */
public final class SoundManager {

    private static SoundManager instance;

    private MediaPlayer player;

    private SoundManager() {
    }

    public static synchronized SoundManager getInstance(Context context) {
        if (instance == null) {
            instance = new SoundManager();
        }
        return instance;
    }

    public synchronized void stop() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }
}
