/*
 * Stand-in for Google Analytics (com.google.android.gms.analytics.GoogleAnalytics,
 * play-services-analytics), which no package registry reachable here serves. It keeps the SDK's
 * names for the members the app calls and sends nothing anywhere.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }

    /**
     * Nothing is ever sent, so dry-run mode changes nothing here.
     */
    public void setDryRun(boolean dryRun) {
    }
}
