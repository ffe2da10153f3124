package com.application.xeropan.utils;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Singleton subclass of NotificationHelper. It keeps only the application context; the screen a
 * bar goes to is passed to each call or set by XActivity.
 */
public final class NotificationHelper_ extends NotificationHelper {
    private Context context_;
    private static NotificationHelper_ instance_;

    private NotificationHelper_(Context context) {
        context_ = context;
    }

    /**
     * Created on the first call and reused afterwards.
     */
    public static NotificationHelper_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new NotificationHelper_(context.getApplicationContext());
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }
}
