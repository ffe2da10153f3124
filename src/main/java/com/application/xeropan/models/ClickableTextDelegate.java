package com.application.xeropan.models;

import com.application.xeropan.interfaces.ClickableStringCallback;

/**
 * Makes one part of a dialog message a link: tapping clickableText runs the callback.
 */
public class ClickableTextDelegate {

    private final String clickableText;
    private final ClickableStringCallback callback;

    public ClickableTextDelegate(String clickableText, ClickableStringCallback callback) {
        this.clickableText = clickableText;
        this.callback = callback;
    }

    public String getClickableTextKey() {
        return clickableText;
    }

    public ClickableStringCallback getCallback() {
        return callback;
    }
}
