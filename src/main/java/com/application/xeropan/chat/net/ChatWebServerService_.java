package com.application.xeropan.chat.net;

import android.content.Context;

import com.application.xeropan.android.XeropanApplication_;

import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Singleton subclass of ChatWebServerService that injects the application and builds the HTTP
 * client. It keeps only the application context.
 */
public final class ChatWebServerService_ extends ChatWebServerService {
    private Context context_;
    private static ChatWebServerService_ instance_;

    private ChatWebServerService_(Context context) {
        context_ = context;
    }

    /**
     * Created on the first call and reused afterwards.
     */
    public static ChatWebServerService_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new ChatWebServerService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        app = XeropanApplication_.getInstance();
        init();
    }
}
