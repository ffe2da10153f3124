package com.application.xeropan.modules.tooltip;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Hands out a new TooltipManager for each caller; what it shows is kept in Settings, not in the
 * bean.
 */
public final class TooltipManager_ extends TooltipManager {
    private Context context_;

    private TooltipManager_(Context context) {
        context_ = context;
    }

    /**
     * The view notifier is cleared during init and then restored, so the bean never registers as
     * a view listener.
     */
    public static TooltipManager_ getInstance_(Context context) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
        TooltipManager_ instance = new TooltipManager_(context);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        return instance;
    }
}
