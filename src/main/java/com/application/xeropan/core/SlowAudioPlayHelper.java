/*
 * Alternates a MediaPlayer between normal (1.0) and slow (0.7) speed on successive plays, driven
 * by AudioItem state changes. Speed changes only when slow-sound play is enabled, read from the
 * lesson settings if present and otherwise from the global settings. PAUSED followed by PLAYING
 * counts as a resume and leaves both the speed and the alternation untouched.
 */
package com.application.xeropan.core;

import android.media.MediaPlayer;
import android.os.Build;

import com.application.xeropan.android.Settings;
import com.application.xeropan.tests.LessonSettingsManager;

public class SlowAudioPlayHelper {

    public static final float SLOW_SPEED = 0.7f;

    public static final float NORMAL_SPEED = 1f;

    public enum RequestedPlayMode {
        SLOW_PLAY,
        NORMAL_PLAY
    }

    private MediaPlayer mediaPlayer;
    private float speed = NORMAL_SPEED;
    private RequestedPlayMode requestedPlayMode = RequestedPlayMode.NORMAL_PLAY;
    private boolean isPaused;

    private Settings settings;

    private LessonSettingsManager lessonSettingsManager;

    public SlowAudioPlayHelper(MediaPlayer mediaPlayer,
                               Settings settings,
                               LessonSettingsManager lessonSettingsManager) {
        this.mediaPlayer = mediaPlayer;
        this.settings = settings;
        this.lessonSettingsManager = lessonSettingsManager;
    }

    /**
     * When a lesson manager is set, it overrides the global setting entirely.
     */
    private boolean isSlowSoundPlayEnabled(){
        return lessonSettingsManager!=null?lessonSettingsManager.isSlowSoundPlayEnabled():
        settings.isSlowSoundPlayEnabled();
    }

    private void setMediaPlayerAccordingRequestedMode(RequestedPlayMode requestedPlayMode) {
        // Acts only while the player is not playing; otherwise neither the speed nor the next
        // requested mode changes.
        if (mediaPlayer != null && !mediaPlayer.isPlaying() && isSlowSoundPlayEnabled()) {
            float previousSpeed = speed;
            if(requestedPlayMode.equals(RequestedPlayMode.SLOW_PLAY)) speed = SLOW_SPEED;
            else  speed = NORMAL_SPEED;
            // setPlaybackParams is called only on a real change between the two speeds; requesting
            // the current speed again does nothing.
            if (previousSpeed == NORMAL_SPEED && speed == SLOW_SPEED) mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(speed));
            else if (previousSpeed == SLOW_SPEED && speed == NORMAL_SPEED) mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(speed));
            setRequestPlayMode(requestedPlayMode);
        }
    }

    /**
     * Stores the opposite of the mode just applied. Traced from the start: the first play uses
     * NORMAL (speed stays 1.0) and queues SLOW, the second sets 0.7 and queues NORMAL, and the
     * third returns to 1.0.
     */
    private void setRequestPlayMode(RequestedPlayMode requestedPlayMode){
        if(requestedPlayMode.equals(RequestedPlayMode.SLOW_PLAY)) this.requestedPlayMode = RequestedPlayMode.NORMAL_PLAY;
        else  this.requestedPlayMode = RequestedPlayMode.SLOW_PLAY;
    }

    public float getSpeed() {
        return speed;
    }

    public void handlePlayMode(AudioItem.State state) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            switch (state) {
                case PLAYING:
                    // A PLAYING that follows PAUSED only clears the flag, so resuming does not
                    // flip the speed.
                    if (!isPaused) setMediaPlayerAccordingRequestedMode(requestedPlayMode);
                    else isPaused= false;
                    break;
                case PAUSED:
                    isPaused = true;
                    break;
                default:
                    break;
            }
        }
    }

    public void resetMediaPlayerToNormalSpeed(){
        if(mediaPlayer != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            // The next play will be normal. The speed field keeps its old value, so that play
            // still sees a slow-to-normal change and calls setPlaybackParams.
            requestedPlayMode = RequestedPlayMode.NORMAL_PLAY;
            isPaused = false;
            mediaPlayer.pause();
        }
    }

    public void setLessonSettingsManager(LessonSettingsManager lessonSettingsManager){
        this.lessonSettingsManager = lessonSettingsManager;
    }
}
