package com.application.xeropan.interfaces;

/**
 * Called when the user asks to repeat a classroom request that failed.
 */
public interface ClassroomRetryCallback {
    void onRetryRequest();
}
