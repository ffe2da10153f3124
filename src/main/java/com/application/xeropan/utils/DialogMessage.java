package com.application.xeropan.utils;

/**
 * What XActivity.handleError shows: the message text, the kind of dialog and the handler of its
 * retry and cancel buttons.
 */
public class DialogMessage {

    public enum DialogType {
        ERROR
    }

    private final String message;
    private final DialogType type;
    private final DialogErrorMessageAdapter adapter;

    public DialogMessage(String message, DialogType type, DialogErrorMessageAdapter adapter) {
        this.message = message;
        this.type = type;
        this.adapter = adapter;
    }

    public String getMessage() {
        return message;
    }

    public DialogType getType() {
        return type;
    }

    public DialogErrorMessageAdapter getAdapter() {
        return adapter;
    }
}
