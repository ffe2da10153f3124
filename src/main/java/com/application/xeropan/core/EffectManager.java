package com.application.xeropan.core;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Short sound effects from res/raw (the right and wrong answer sounds), each on its own player
 * that is released when the sound ends.
 */
public final class EffectManager {

    private EffectManager() {
    }

    public static void playResource(Context context, int rawResId) {
        if (context == null) {
            return;
        }
        MediaPlayer player = MediaPlayer.create(context, rawResId);
        if (player == null) {
            return;
        }
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                mediaPlayer.release();
            }
        });
        player.start();
    }
}
