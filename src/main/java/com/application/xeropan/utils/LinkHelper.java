package com.application.xeropan.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the app's page in the store.
 */
public class LinkHelper {

    private static final String MARKET_URI = "market://details?id=";
    private static final String STORE_WEB_URI = "https://play.google.com/store/apps/details?id=";

    /**
     * Called when the rating flow has ended.
     */
    public interface RateCallback {
        void onDone();
    }

    private final Activity activity;

    public LinkHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Opens the app's store page (to update or rate it): the store app if there is one, else the
     * store's web page.
     */
    public void rateUsForSettings() {
        String packageName = activity.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(MARKET_URI + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_WEB_URI + packageName)));
        }
    }

    /**
     * The rate-the-app flow: opens the store page, then calls callback.
     */
    public void rateUs(RateCallback callback) {
        rateUsForSettings();
        if (callback != null) {
            callback.onDone();
        }
    }
}
