package com.application.xeropan.utils;

import android.content.Context;

import com.application.xeropan.android.XeropanApplication_;
import com.application.xeropan.net.WebServerService_;

import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Singleton subclass of UserActionManager that injects the application and the REST client. It
 * keeps only the application context.
 */
public final class UserActionManager_ extends UserActionManager {
    private Context context_;
    private static UserActionManager_ instance_;

    private UserActionManager_(Context context) {
        context_ = context;
    }

    /**
     * Created on the first call and reused afterwards.
     */
    public static UserActionManager_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new UserActionManager_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        app = XeropanApplication_.getInstance();
        webServerService = WebServerService_.getInstance_(context_);
    }
}
