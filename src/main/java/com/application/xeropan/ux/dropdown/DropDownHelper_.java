package com.application.xeropan.ux.dropdown;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Singleton subclass of DropDownHelper. It keeps only the application context; the menu's
 * activity is passed to each showPopup call.
 */
public final class DropDownHelper_ extends DropDownHelper {
    private Context context_;
    private static DropDownHelper_ instance_;

    private DropDownHelper_(Context context) {
        context_ = context;
    }

    /**
     * Created on the first call and reused afterwards.
     */
    public static DropDownHelper_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new DropDownHelper_(context.getApplicationContext());
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }
}
