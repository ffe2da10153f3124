package com.application.xeropan.core.event;

/**
 * A picture of the chat was tapped; it opens full screen.
 */
public class OpenImageInChatEvent extends Event {

    private final String url;

    public OpenImageInChatEvent(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
