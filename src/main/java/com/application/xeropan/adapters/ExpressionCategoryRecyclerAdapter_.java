package com.application.xeropan.adapters;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Hands out a new ExpressionCategoryRecyclerAdapter for each caller.
 */
public final class ExpressionCategoryRecyclerAdapter_ extends ExpressionCategoryRecyclerAdapter {
    private Context context_;

    private ExpressionCategoryRecyclerAdapter_(Context context) {
        context_ = context;
    }

    /**
     * The view notifier is cleared during init and then restored, so the bean never registers as
     * a view listener.
     */
    public static ExpressionCategoryRecyclerAdapter_ getInstance_(Context context) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
        ExpressionCategoryRecyclerAdapter_ instance = new ExpressionCategoryRecyclerAdapter_(context);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        return instance;
    }
}
