package com.application.xeropan.tests;

import android.content.Context;
import android.media.AudioManager;
import android.widget.Toast;

import com.application.xeropan.R;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * Lessons play their sounds on the music stream; when that stream is silent at the start of a
 * lesson, the user is told to turn the volume up.
 */
@EBean
public class TestVolumeHelper {

    @RootContext
    Context context;

    public boolean isVolumeMuted() {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager != null && audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0;
    }

    public void showLowVolumeHintIfNeeded() {
        if (isVolumeMuted()) {
            Toast.makeText(context, R.string.test_volume_muted_hint, Toast.LENGTH_LONG).show();
        }
    }
}
