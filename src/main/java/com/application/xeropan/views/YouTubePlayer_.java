package com.application.xeropan.views;

import android.content.Context;

/**
 * Builder kept for callers that create the player through build(); the player lays out its own
 * children, so nothing is inflated here.
 */
public final class YouTubePlayer_ extends YouTubePlayer {

    public YouTubePlayer_(Context context) {
        super(context);
    }

    public static YouTubePlayer build(Context context) {
        YouTubePlayer_ instance = new YouTubePlayer_(context);
        instance.onFinishInflate();
        return instance;
    }
}
