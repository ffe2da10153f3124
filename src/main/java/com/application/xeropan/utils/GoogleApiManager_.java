package com.application.xeropan.utils;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Singleton subclass of GoogleApiManager. It keeps only the application context.
 */
public final class GoogleApiManager_ extends GoogleApiManager {
    private Context context_;
    private static GoogleApiManager_ instance_;

    private GoogleApiManager_(Context context) {
        context_ = context;
    }

    /**
     * Created on the first call and reused afterwards.
     */
    public static GoogleApiManager_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new GoogleApiManager_(context.getApplicationContext());
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }
}
