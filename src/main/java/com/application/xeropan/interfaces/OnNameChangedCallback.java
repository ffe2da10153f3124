package com.application.xeropan.interfaces;

/**
 * Receives the user's name after it has changed.
 */
public interface OnNameChangedCallback {
    void onNameChanged(String name);
}
