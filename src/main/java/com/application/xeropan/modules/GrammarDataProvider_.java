package com.application.xeropan.modules;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * The one GrammarDataProvider of the app, made on first use.
 */
public final class GrammarDataProvider_ extends GrammarDataProvider {
    private static GrammarDataProvider_ instance_;
    private Context context_;

    private GrammarDataProvider_(Context context) {
        context_ = context;
    }

    /**
     * The view notifier is cleared while the instance is made, so the bean never registers as a
     * view listener.
     */
    public static GrammarDataProvider_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new GrammarDataProvider_(context.getApplicationContext());
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }
}
