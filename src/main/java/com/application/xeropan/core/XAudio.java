package com.application.xeropan.core;

/**
 * One sound the audio manager can play: its id and where it is (an http(s) URL or a local path).
 */
public class XAudio {

    private final int id;
    private final String url;

    public XAudio(int id, String url) {
        this.id = id;
        this.url = url;
    }

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return "XAudio " + id + " " + url;
    }
}
