/*
 * Stand-in for Google Analytics (com.google.android.gms.analytics.ecommerce.ProductAction,
 * play-services-analytics), which no package registry reachable here serves. It keeps the SDK's
 * names for the members the app calls.
 */
package com.google.android.gms.analytics.ecommerce;

import java.util.HashMap;
import java.util.Map;

public class ProductAction {
    public static final String ACTION_PURCHASE = "purchase";

    private final Map<String, String> values = new HashMap<>();

    public ProductAction(String action) {
        values.put("&pa", action);
    }

    public ProductAction setTransactionId(String transactionId) {
        values.put("&ti", transactionId);
        return this;
    }

    public Map<String, String> build() {
        return new HashMap<>(values);
    }
}
