package com.application.xeropan.shop.helper;

import android.content.Context;
import android.content.res.Resources;

import com.application.xeropan.R;
import com.application.xeropan.shop.logic.SalesFlowManager;

/**
 * The small print under a purchase button: what is charged, how often, and how to cancel.
 */
public class FinePrintHelper {

    private FinePrintHelper() {
    }

    public static String getFinePrintText(Context context, boolean trial, String price, int months) {
        return getFinePrintText(context.getResources(), trial, price, months);
    }

    /**
     * A trial product says the price starts after the trial. A period of 0 or less is worded as
     * a one-time payment.
     */
    public static String getFinePrintText(Resources resources, boolean trial, String price, int months) {
        if (months <= 0) {
            return resources.getString(R.string.fine_print_one_time, price);
        }
        String period = resources.getQuantityString(R.plurals.fine_print_period, months, months);
        return trial
                ? resources.getString(R.string.fine_print_trial, price, period)
                : resources.getString(R.string.fine_print_not_trial, price, period);
    }

    /**
     * Shown while the price is still loading, worded for the shop's trial mode.
     */
    public static String getFinePrintLoadingText(Context context, SalesFlowManager salesFlowManager) {
        boolean trial = salesFlowManager != null && salesFlowManager.bindShopScreenInTrialMode();
        return context.getResources().getString(trial ? R.string.fine_print_loading_trial : R.string.fine_print_loading);
    }
}
