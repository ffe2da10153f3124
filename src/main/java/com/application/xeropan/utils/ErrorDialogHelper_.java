package com.application.xeropan.utils;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Singleton subclass of ErrorDialogHelper. It keeps only the application context; the dialog's
 * activity is passed to each call.
 */
public final class ErrorDialogHelper_ extends ErrorDialogHelper {
    private Context context_;
    private static ErrorDialogHelper_ instance_;

    private ErrorDialogHelper_(Context context) {
        context_ = context;
    }

    /**
     * Created on the first call and reused afterwards.
     */
    public static ErrorDialogHelper_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new ErrorDialogHelper_(context.getApplicationContext());
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }
}
