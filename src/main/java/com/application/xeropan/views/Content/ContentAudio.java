/*
 * Plays and stops one asset's sound from a single button, and keeps the icon and label in step
 * with playback. bind must run first: it stores the asset, the page id and, for lesson screens,
 * the lesson settings that are passed to XAudioManager.play. startAudio keeps the returned
 * AudioItem and watches its promise, so the view returns to its "play" state when playback
 * settles. isPlaying asks the manager about that item, and clear stops it and drops it.
 */
package com.application.xeropan.views.Content;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.xeropan.BaseContentActivity;
import com.application.xeropan.R;
import com.application.xeropan.core.AudioItem;
import com.application.xeropan.core.XAudio;
import com.application.xeropan.core.XAudioManager;
import com.application.xeropan.models.content.ContentAssetModel;
import com.application.xeropan.tests.LessonSettingsManager;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.jdeferred.AlwaysCallback;
import org.jdeferred.Promise;

/**
 * The audio player of a theory page: one play/stop button for the page's sound. Every fresh start
 * alternates normal and slow speed when the lesson allows slow replay (AudioItem's slow mode).
 * Before a sound starts, the start listener may stop other media (the page's video).
 */
@EViewGroup(R.layout.view_content_audio)
public class ContentAudio extends LinearLayout {

    /**
     * Only one value exists.
     */
    public enum Style {
        CONTENT
    }

    /**
     * If the listener returns false, the start is abandoned, the button stays in its "play" state
     * and nothing plays.
     */
    public interface StartAudioListener {
        /**
         * Returns whether the sound may start.
         */
        boolean onStartAudio(View contentAudio);
    }

    @ViewById
    ImageView contentAudioPlayButton;

    @ViewById
    TextView contentAudioLabel;

    /**
     * Set by the subclass's setup before the layout is bound, so it is ready once init runs.
     */
    @Bean
    XAudioManager audioManager;

    private ContentAssetModel asset;
    /**
     * Stays null unless the activity passed to bind is a BaseContentActivity. It is handed to play
     * either way.
     */
    private LessonSettingsManager lessonSettingsManager;
    private StartAudioListener startAudioListener;
    private AudioItem audioItem;
    private Style style = Style.CONTENT;
    private int pageId;

    public ContentAudio(Context context) {
        super(context);
    }

    public ContentAudio(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Runs after the views are bound, so the view starts with the play icon and label.
     */
    @AfterViews
    void init() {
        setOrientation(HORIZONTAL);
        showPlaying(false);
    }

    public void setStyle(Style style) {
        this.style = style;
        setBackgroundResource(R.drawable.content_audio_background);
    }

    /**
     * The activity's lesson settings (when it is a lesson screen) decide on slow replay.
     */
    public void bind(ContentAssetModel asset, Activity activity, int pageId) {
        this.asset = asset;
        this.pageId = pageId;
        if (activity instanceof BaseContentActivity) {
            lessonSettingsManager = ((BaseContentActivity) activity).getLessonSettingsManager();
        }
    }

    public void setStartAudioListener(StartAudioListener startAudioListener) {
        this.startAudioListener = startAudioListener;
    }

    @Click(R.id.contentAudioPlayButton)
    void playButtonClicked() {
        // Which action a tap runs depends on the manager's current state, not on the icon shown.
        if (isPlaying()) {
            stopAudio();
        } else {
            startAudio();
        }
    }

    void startAudio() {
        // With no asset bound, a tap does nothing.
        if (asset == null || (startAudioListener != null && !startAudioListener.onStartAudio(this))) {
            return;
        }
        audioItem = audioManager.play(new XAudio(asset.getId(), asset.getUrl()), lessonSettingsManager, true);
        // The stop icon shows at once, before the manager reports any outcome.
        showPlaying(true);
        Promise promise = audioItem.getPromise();
        // With no promise, the icon only goes back to "play" through stopAudio, clear, or a later
        // tap.
        if (promise != null) {
            promise.always(new AlwaysCallback() {
                @Override
                public void onAlways(Promise.State state, Object resolved, Object rejected) {
                    // post runs the update on the UI thread through the view's message queue,
                    // whatever thread settles the promise.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            // Rechecks the current item rather than assuming playback stopped. If
                            // a newer start replaced audioItem, an older sound finishing leaves
                            // the stop icon in place.
                            showPlaying(isPlaying());
                        }
                    });
                }
            });
        }
    }

    public void stopAudio() {
        // With no item, only the icon and label are reset.
        if (audioItem != null) {
            audioManager.stop(audioItem);
        }
        showPlaying(false);
    }

    public boolean isPlaying() {
        return audioItem != null && audioManager.isPlaying(audioItem);
    }

    /**
     * Stops the sound and lets go of the listener.
     */
    public void clear() {
        stopAudio();
        if (audioItem != null) {
            // Runs after the stop and only when an item exists.
            audioItem.forceResetMediaPlayerSpeed();
        }
        startAudioListener = null;
        // Dropping the item makes isPlaying false, so a later stopAudio only resets the icon.
        audioItem = null;
    }

    public int getPageId() {
        return pageId;
    }

    private void showPlaying(boolean playing) {
        // Guards cover a layout without these ids, whose fields stay null.
        if (contentAudioPlayButton != null) {
            contentAudioPlayButton.setImageResource(playing ? R.drawable.content_audio_stop : R.drawable.content_audio_play);
        }
        if (contentAudioLabel != null) {
            contentAudioLabel.setText(playing ? R.string.content_audio_stop : R.string.content_audio_play);
        }
    }
}
