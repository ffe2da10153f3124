package com.application.xeropan.utils;

import android.content.Context;

import com.application.xeropan.android.XeropanApplication_;

import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Singleton subclass of I18nHelper that injects the application. It keeps only the application
 * context.
 */
public final class I18nHelper_ extends I18nHelper {
    private Context context_;
    private static I18nHelper_ instance_;

    private I18nHelper_(Context context) {
        context_ = context;
    }

    /**
     * Created on the first call and reused afterwards.
     */
    public static I18nHelper_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new I18nHelper_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        app = XeropanApplication_.getInstance();
    }
}
