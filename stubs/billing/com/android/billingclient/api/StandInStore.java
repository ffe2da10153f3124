// Stand-in for Google Play Billing (com.android.billingclient:billing): not a class of the real
// library. It is the stand-in store behind BillingClient, and its static methods are the test
// hook: only a test's own call can make the store report a purchase.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * What the stand-in store knows. By default the user owns nothing, every purchase flow ends
 * cancelled, and every asked product id has a placeholder price (USD 4.99) so that the shop can
 * show its products.
 */
public final class StandInStore {
    /**
     * Placeholder price for product ids the store was not told about.
     */
    public static final long DEFAULT_PRICE_MICROS = 4990000L;
    public static final String DEFAULT_PRICE = "$4.99";
    public static final String DEFAULT_CURRENCY = "USD";

    private static final Map<String, SkuDetails> catalogue = new HashMap<>();
    private static final List<Purchase> ownedPurchases = new ArrayList<>();
    private static final Map<String, String> ownedPurchaseTypes = new HashMap<>();
    private static final Set<String> acknowledgedTokens = new HashSet<>();
    private static Purchase nextPurchase;
    private static int setupResponseCode = BillingClient.BillingResponseCode.OK;

    private StandInStore() {
    }

    //region Test hook

    /**
     * Back to the default: nothing owned, nothing to buy, setup OK, placeholder prices.
     */
    public static synchronized void reset() {
        catalogue.clear();
        ownedPurchases.clear();
        ownedPurchaseTypes.clear();
        acknowledgedTokens.clear();
        nextPurchase = null;
        setupResponseCode = BillingClient.BillingResponseCode.OK;
    }

    /**
     * Makes the store answer this product id with these details.
     */
    public static synchronized void putSkuDetails(SkuDetails skuDetails) {
        catalogue.put(skuDetails.getSku(), skuDetails);
    }

    /**
     * The next purchase flow ends with this purchase bought (once); it then counts as owned.
     */
    public static synchronized void setNextPurchase(Purchase purchase) {
        nextPurchase = purchase;
    }

    /**
     * Adds a purchase the store reports as already owned for the given type ("subs" or "inapp").
     */
    public static synchronized void addOwnedPurchase(String skuType, Purchase purchase) {
        ownedPurchases.add(purchase);
        ownedPurchaseTypes.put(purchase.getPurchaseToken(), skuType);
    }

    /**
     * The response code startConnection finishes with, e.g. BILLING_UNAVAILABLE.
     */
    public static synchronized void setSetupResponseCode(int responseCode) {
        setupResponseCode = responseCode;
    }

    public static synchronized boolean isAcknowledged(String purchaseToken) {
        return acknowledgedTokens.contains(purchaseToken);
    }

    /**
     * Builds a purchase of this app for a product id, unacknowledged, bought now.
     */
    public static Purchase makePurchase(String packageName, String sku, String purchaseToken) {
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", "STAND-IN." + purchaseToken);
            json.put("packageName", packageName);
            json.put("productId", sku);
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseToken", purchaseToken);
            json.put("acknowledged", false);
            return new Purchase(json.toString(), "stand-in-signature");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Builds store details for a product id.
     */
    public static SkuDetails makeSkuDetails(String sku, String skuType, String price, long priceMicros, String currency, String freeTrialPeriod) {
        try {
            JSONObject json = new JSONObject();
            json.put("productId", sku);
            json.put("type", skuType);
            json.put("price", price);
            json.put("price_amount_micros", priceMicros);
            json.put("price_currency_code", currency);
            json.put("title", sku);
            json.put("description", "");
            json.put("freeTrialPeriod", freeTrialPeriod == null ? "" : freeTrialPeriod);
            json.put("subscriptionPeriod", "");
            json.put("introductoryPrice", "");
            return new SkuDetails(json.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
    //endregion

    //region Used by BillingClient
    static synchronized int getSetupResponseCode() {
        return setupResponseCode;
    }

    static synchronized List<Purchase> getOwnedPurchases(String skuType) {
        List<Purchase> result = new ArrayList<>();
        for (Purchase purchase : ownedPurchases) {
            if (skuType == null || skuType.equals(ownedPurchaseTypes.get(purchase.getPurchaseToken()))) {
                result.add(purchase);
            }
        }
        return result;
    }

    static synchronized SkuDetails findSkuDetails(String sku, String skuType) {
        if (sku == null) {
            return null;
        }
        SkuDetails known = catalogue.get(sku);
        if (known != null) {
            return known;
        }
        return makeSkuDetails(sku, skuType, DEFAULT_PRICE, DEFAULT_PRICE_MICROS, DEFAULT_CURRENCY, "");
    }

    static synchronized Purchase takeNextPurchase(SkuDetails skuDetails) {
        Purchase purchase = nextPurchase;
        nextPurchase = null;
        if (purchase != null) {
            addOwnedPurchase(skuDetails != null ? skuDetails.getType() : BillingClient.SkuType.SUBS, purchase);
        }
        return purchase;
    }

    static synchronized void acknowledge(String purchaseToken) {
        acknowledgedTokens.add(purchaseToken);
    }
    //endregion
}
