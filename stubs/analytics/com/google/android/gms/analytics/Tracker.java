/*
 * Stand-in for Google Analytics (com.google.android.gms.analytics.Tracker, play-services-analytics),
 * which no package registry reachable here serves. It keeps the SDK's names for the members the
 * app calls and sends nothing anywhere: each hit is written to the Android log only.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    private static final String TAG = "GATracker";

    private final String trackingId;
    private final Map<String, String> values = new HashMap<>();

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    /**
     * Sets a parameter ("&uid", "&cu", ...) sent with every later hit.
     */
    public void set(String key, String value) {
        values.put(key, value);
    }

    public void setScreenName(String screenName) {
        values.put("&cd", screenName);
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(values);
        hit.putAll(params);
        Log.d(TAG, trackingId + " " + hit);
    }
}
