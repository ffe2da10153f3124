package com.application.xeropan.modules;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Singleton subclass of ChatBotGroupDataProvider. It keeps only the application context.
 */
public final class ChatBotGroupDataProvider_ extends ChatBotGroupDataProvider {
    private Context context_;
    private static ChatBotGroupDataProvider_ instance_;

    private ChatBotGroupDataProvider_(Context context) {
        context_ = context;
    }

    /**
     * Created on the first call and reused afterwards.
     */
    public static ChatBotGroupDataProvider_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new ChatBotGroupDataProvider_(context.getApplicationContext());
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }
}
