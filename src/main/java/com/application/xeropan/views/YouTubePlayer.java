/*
 * Builds a frame with a full-size VideoView and a centred play/stop image, and toggles playback
 * from that image. bind turns the asset's url into a Uri. playVideo and stopVideo keep the playing
 * flag, the button image and the listener in step. The end of the video runs the same stop path,
 * and clear stops the video and then releases it.
 */
package com.application.xeropan.views;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import com.application.xeropan.R;
import com.application.xeropan.models.content.ContentAssetModel;
import com.application.xeropan.models.enums.AssetType;

/**
 * Plays a page's video with a play/stop button over it. A VIDEO asset's url is played directly;
 * a YOUTUBE asset names a video id, played from the video site's address for that id. Starting
 * the video tells the listener first, so the page's audio can stop.
 */
public class YouTubePlayer extends FrameLayout {

    /**
     * Prefix for a bare video id: bind appends the id, so for the id abc the uri is this prefix
     * followed by abc.
     */
    static final String YOUTUBE_VIDEO_ADDRESS = "https://www.youtube.com/watch?v=";

    /**
     * Callbacks for the player's owner; this class itself calls only onYouTubeVideoPlay and
     * onYouTubeVideoStop.
     */
    public interface YouTubePlayerStateListener {
        void onYouTubeVideoPlay(YouTubePlayer youTubePlayer);

        void onYouTubeVideoStop(YouTubePlayer youTubePlayer);

        boolean isYouTubePlaying(YouTubePlayer youTubePlayer);
    }

    private VideoView videoView;
    private ImageView playButton;
    private YouTubePlayerStateListener listener;
    /**
     * Tracks whether playVideo ran last; the click handler and stopVideo go by this flag, not by
     * the VideoView's own state.
     */
    private boolean playing = false;

    public YouTubePlayer(Context context) {
        this(context, null);
    }

    public YouTubePlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new VideoView(context);
        // Added before the button, so the button is drawn above the video.
        addView(videoView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        playButton = new ImageView(context);
        playButton.setId(R.id.youTubePlayButton);
        playButton.setImageResource(R.drawable.content_audio_play);
        addView(playButton, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (playing) {
                    stopVideo();
                } else {
                    playVideo();
                }
            }
        });
        // When the video ends, the button and listener are reset through the same path as a tap on
        // stop.
        videoView.setOnCompletionListener(mediaPlayer -> stopVideo());
    }

    public void bind(ContentAssetModel asset) {
        String url = asset.getUrl();
        // && binds tighter than ||, so the url is prefixed when the type is YOUTUBE, or when it is
        // non-null and has no slash; a full address with slashes is kept as it is.
        if (asset.getAssetType() == AssetType.YOUTUBE || url != null && !url.contains("/")) {
            url = YOUTUBE_VIDEO_ADDRESS + url;
        }
        videoView.setVideoURI(Uri.parse(url));
    }

    public void setListener(YouTubePlayerStateListener listener) {
        this.listener = listener;
    }

    public void playVideo() {
        if (listener != null) {
            // The listener hears of the start before playback begins, so it can stop other audio
            // first.
            listener.onYouTubeVideoPlay(this);
        }
        playing = true;
        playButton.setImageResource(R.drawable.content_audio_stop);
        videoView.start();
    }

    public void stopVideo() {
        // Because of this guard, repeated calls (completion after a manual stop, or clear on a
        // stopped player) notify the listener only once per play.
        if (playing) {
            playing = false;
            videoView.pause();
            playButton.setImageResource(R.drawable.content_audio_play);
            if (listener != null) {
                listener.onYouTubeVideoStop(this);
            }
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    public void clear() {
        // stopVideo runs first so the flag, the button and the listener are reset before
        // stopPlayback releases the VideoView's player.
        stopVideo();
        videoView.stopPlayback();
    }
}
