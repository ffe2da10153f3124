package com.application.xeropan.core;

import android.media.AudioAttributes;
import android.media.MediaPlayer;

import com.application.xeropan.android.XeropanApplication;
import com.application.xeropan.models.dto.AssetDTO;
import com.application.xeropan.tests.LessonSettingsManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EBean;
import org.jdeferred.Deferred;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

/**
 * Plays the app's sounds from URLs, one at a time in the foreground. Each sound gets an AudioItem
 * (its MediaPlayer and state), kept in a cache by URL so a replay needs no new download; every
 * item started since the last clearPlayerList is in the player list. Starting a sound stops the
 * one playing before. Each playback has a promise: resolved with the item when the sound ends or
 * is stopped, rejected with a message when it cannot be played.
 */
@EBean(scope = EBean.Scope.Singleton)
public class XAudioManager {

    @App
    XeropanApplication app;

    private final Map<String, AudioItem> cache = new HashMap<>();
    private final List<AudioItem> playerList = new ArrayList<>();
    private AudioItem current;

    /**
     * Plays an asset's sound right away.
     */
    public Promise<AudioItem, String, Object> loadAudio(AssetDTO asset) {
        return play(new XAudio(asset.getId(), asset.getUrl()), null, false).getPromise();
    }

    /**
     * Plays the sound from its start. slowPlayMode lets the item alternate normal and slow speed
     * between fresh starts (SlowAudioPlayHelper), as the lesson settings allow.
     */
    public AudioItem play(XAudio audio, LessonSettingsManager lessonSettingsManager, boolean slowPlayMode) {
        stopCurrent();
        AudioItem item = cache.get(audio.getUrl());
        boolean created = item == null;
        if (created) {
            item = new AudioItem(new MediaPlayer(), audio, app.getSettings(), lessonSettingsManager);
            cache.put(audio.getUrl(), item);
        }
        item.setLessonSettingsManager(lessonSettingsManager);
        item.setSlowPlayModeEnabled(slowPlayMode);
        Deferred<AudioItem, String, Object> deferred = new DeferredObject<>();
        item.setDeferred(deferred);
        item.setPromise(deferred.promise());
        if (!playerList.contains(item)) {
            playerList.add(item);
        }
        current = item;
        if (created) {
            prepare(item);
        } else if (item.getState() != AudioItem.State.LOADING) {
            start(item);
        }
        return item;
    }

    /**
     * Resumes a paused item where it stopped.
     */
    public void resume(AudioItem item) {
        if (item != null && item.getState() == AudioItem.State.PAUSED) {
            if (current != null && current != item) {
                stopCurrent();
            }
            current = item;
            item.getMediaPlayer().start();
            item.setState(AudioItem.State.PLAYING);
        }
    }

    public void pause(AudioItem item) {
        if (item != null && item.getState() == AudioItem.State.PLAYING) {
            item.getMediaPlayer().pause();
            item.setState(AudioItem.State.PAUSED);
        }
    }

    public boolean isPlaying(AudioItem item) {
        return item != null && item.getState() == AudioItem.State.PLAYING;
    }

    public void stopCurrent() {
        if (current != null) {
            stop(current);
            current = null;
        }
    }

    /**
     * Stops every sound still playing except the current one.
     */
    public void stopBackground() {
        for (AudioItem item : new ArrayList<>(playerList)) {
            if (item != current) {
                stop(item);
            }
        }
    }

    public void stopAll() {
        for (AudioItem item : new ArrayList<>(playerList)) {
            stop(item);
        }
        current = null;
    }

    /**
     * Forgets the played items; the cached players stay ready for a replay.
     */
    public void clearPlayerList() {
        playerList.clear();
    }

    /**
     * Releases every cached player that is not playing.
     */
    public void clearCache() {
        for (Map.Entry<String, AudioItem> entry : new ArrayList<>(cache.entrySet())) {
            AudioItem item = entry.getValue();
            if (item.getState() != AudioItem.State.PLAYING) {
                item.getMediaPlayer().release();
                cache.remove(entry.getKey());
                playerList.remove(item);
            }
        }
    }

    private void prepare(final AudioItem item) {
        MediaPlayer player = item.getMediaPlayer();
        try {
            player.setAudioAttributes(new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .build());
            player.setDataSource(item.getAudio().getUrl());
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    item.setState(AudioItem.State.STOPPED);
                    if (item == current) {
                        start(item);
                    }
                }
            });
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    item.setState(AudioItem.State.STOPPED);
                    resolve(item);
                }
            });
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                    fail(item, "audio error " + what);
                    return true;
                }
            });
            player.prepareAsync();
        } catch (Exception e) {
            fail(item, String.valueOf(e.getMessage()));
        }
    }

    /**
     * The state goes first: the slow replay helper sets the speed only while the player is not yet playing.
     */
    private void start(AudioItem item) {
        MediaPlayer player = item.getMediaPlayer();
        player.seekTo(0);
        item.setState(AudioItem.State.PLAYING);
        player.start();
    }

    public void stop(AudioItem item) {
        if (item.getState() == AudioItem.State.PLAYING || item.getState() == AudioItem.State.PAUSED) {
            item.getMediaPlayer().pause();
            item.setState(AudioItem.State.STOPPED);
            resolve(item);
        }
    }

    private void resolve(AudioItem item) {
        Deferred deferred = item.getDeferred();
        if (deferred != null && deferred.isPending()) {
            deferred.resolve(item);
        }
    }

    /**
     * A sound that cannot be loaded is dropped from the cache, so the next play tries again.
     */
    private void fail(AudioItem item, String message) {
        cache.remove(item.getAudio().getUrl());
        playerList.remove(item);
        if (current == item) {
            current = null;
        }
        item.getMediaPlayer().release();
        Deferred deferred = item.getDeferred();
        if (deferred != null && deferred.isPending()) {
            deferred.reject(message);
        }
    }
}
