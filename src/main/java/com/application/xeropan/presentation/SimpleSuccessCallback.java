package com.application.xeropan.presentation;

/**
 * Called once when something (an animation, a scroll, a request) has finished successfully.
 */
public interface SimpleSuccessCallback {
    void success();
}
