/*
 * Wraps a MediaPlayer together with the clip it plays, a jdeferred Deferred/Promise pair and a
 * playback State. Each setState call records the state. On Android 6.0 (API 23, which playback
 * speed needs) and above, with slow-play mode on, it also passes the state to a
 * SlowAudioPlayHelper that is built on first use and alternates normal and slow speed across
 * plays. The reset methods go through that helper so its mode tracking is cleared along with the
 * player.
 */
package com.application.xeropan.core;

import android.media.MediaPlayer;
import android.os.Build;

import com.application.xeropan.android.Settings;
import com.application.xeropan.tests.LessonSettingsManager;

import org.jdeferred.Deferred;
import org.jdeferred.Promise;

public class AudioItem {

    public enum State { LOADING, PLAYING, STOPPED, PAUSED }


    protected MediaPlayer mediaPlayer;
    protected Deferred deferred;
    protected Promise promise;

    protected XAudio audio;

    protected State state = State.LOADING;

    protected SlowAudioPlayHelper slowAudioPlayHelper;

    private LessonSettingsManager lessonSettingsManager;

    protected Settings settings;

    private boolean slowPlayModeEnabled;

    public AudioItem(MediaPlayer mediaPlayer,
                     XAudio audio,
                     Settings settings,
                     LessonSettingsManager lessonSettingsManager) {
        this.mediaPlayer = mediaPlayer;
        this.audio = audio;
        this.settings = settings;
        this.lessonSettingsManager = lessonSettingsManager;
    }

    /**
     * Resets the helper's requested mode, which also pauses the player. It then sets speed 1.0
     * directly, so speed returns to normal even when no helper exists. Any exception from either
     * step is printed and dropped.
     */
    public void forceResetMediaPlayerSpeed() {
        try {
            if (slowAudioPlayHelper != null) {
                slowAudioPlayHelper.resetMediaPlayerToNormalSpeed();
            }
            mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(SlowAudioPlayHelper.NORMAL_SPEED));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public XAudio getAudio() {
        return audio;
    }

    public Deferred getDeferred() {
        return deferred;
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public Promise getPromise() {
        return promise;
    }

    public SlowAudioPlayHelper getSlowAudioPlayHelper() {
        return slowAudioPlayHelper;
    }

    public State getState() {
        return state;
    }

    public void resetMediaPlayerToNormalSpeed(){
        if (slowAudioPlayHelper != null) {
            slowAudioPlayHelper.resetMediaPlayerToNormalSpeed();
        }
    }

    public void setAudio(XAudio audio) {
        this.audio = audio;
    }

    public void setDeferred(Deferred deferred) {
        this.deferred = deferred;
    }

    /**
     * Forwards the manager to an existing helper so its slow-play check uses the new one. If no
     * helper exists yet, setState uses the stored manager when it builds one.
     */
    public void setLessonSettingsManager(LessonSettingsManager lessonSettingsManager){
        this.lessonSettingsManager = lessonSettingsManager;
        if(getSlowAudioPlayHelper()!=null){
            getSlowAudioPlayHelper().setLessonSettingsManager(lessonSettingsManager);
        }
    }

    public void setMediaPlayer(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }
    
    public void setPromise(Promise promise) {
        this.promise = promise;
    }

    public void setSlowPlayModeEnabled(boolean flag){
        this.slowPlayModeEnabled = flag;
    }

    public void setState(State state) {
        this.state = state;
        // Both conditions are checked on every call. While slow-play mode is off, states are
        // stored but the helper never sees them, so setSlowPlayModeEnabled has to come first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && slowPlayModeEnabled) {
            if (slowAudioPlayHelper == null) {
                // Built once, the helper keeps the player, settings and manager current at that
                // moment; a later setMediaPlayer does not reach it.
                slowAudioPlayHelper = new SlowAudioPlayHelper(mediaPlayer,settings, lessonSettingsManager);
            }

            slowAudioPlayHelper.handlePlayMode(state);
        }
    }

    @Override
    public String toString() {
        return audio != null ? audio.toString() : "audio null";
    }
}
