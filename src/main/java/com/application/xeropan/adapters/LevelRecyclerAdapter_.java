package com.application.xeropan.adapters;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Hands out a new adapter for each caller; each level list fills its own.
 */
public final class LevelRecyclerAdapter_ extends LevelRecyclerAdapter {
    private Context context_;

    private LevelRecyclerAdapter_(Context context) {
        context_ = context;
    }

    /**
     * The view notifier is cleared during construction and then restored.
     */
    public static LevelRecyclerAdapter_ getInstance_(Context context) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
        LevelRecyclerAdapter_ instance = new LevelRecyclerAdapter_(context);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        return instance;
    }
}
