/*
 * Passes info-level messages with their tag straight to Android's Log.
 */
package com.application.xeropan.core;

import android.util.Log;

/**
 * The app's log calls.
 */
public final class XLog {

    private XLog() {
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }
}
