package com.application.xeropan.modules;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Hands out a new LessonManager for each caller (the bean keeps no state of its own).
 */
public final class LessonManager_ extends LessonManager {
    private Context context_;

    private LessonManager_(Context context) {
        context_ = context;
    }

    /**
     * The view notifier is cleared during init and then restored, so the bean never registers as
     * a view listener.
     */
    public static LessonManager_ getInstance_(Context context) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
        LessonManager_ instance = new LessonManager_(context);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        return instance;
    }
}
