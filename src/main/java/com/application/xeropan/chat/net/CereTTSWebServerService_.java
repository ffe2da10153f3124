package com.application.xeropan.chat.net;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Singleton subclass of CereTTSWebServerService. It keeps only the application context.
 */
public final class CereTTSWebServerService_ extends CereTTSWebServerService {
    private Context context_;
    private static CereTTSWebServerService_ instance_;

    private CereTTSWebServerService_(Context context) {
        context_ = context;
    }

    /**
     * Created on the first call and reused afterwards.
     */
    public static CereTTSWebServerService_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new CereTTSWebServerService_(context.getApplicationContext());
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }
}
