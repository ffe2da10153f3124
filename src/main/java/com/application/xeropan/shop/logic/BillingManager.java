/*
 * Wraps a BillingClient whose constructor builds it with this object as purchase listener and
 * connects at once. The outcome, and any later disconnect, is reported through
 * BillingUpdatesListener. startPurchaseFlow remembers the product before launching the store's
 * flow, and onPurchasesUpdated hands that product back with each purchase or reports a cancel.
 * Queries and acknowledgements pass through to the client. destroy ends the connection, after
 * which those calls do nothing.
 */
package com.application.xeropan.shop.logic;

import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.application.xeropan.core.XActivity;
import com.application.xeropan.models.dto.ProductInfoDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * Owns one Play Billing client for one activity. It connects on creation and reports the
 * connection, purchases and cancels to its BillingUpdatesListener.
 */
public class BillingManager implements PurchasesUpdatedListener {
    private static final String TAG = "BillingManager";

    public interface BillingUpdatesListener {
        void onBillingClientSetupFinished();

        void onConnectionStateChange(boolean isReady);

        /**
         * The connection could not be set up; responseCode is the billing response code.
         */
        void onError(int responseCode);

        /**
         * A purchase flow ended with this purchase. The product info and store details are the
         * ones the flow was started with.
         */
        void onProductPurchased(Purchase purchase, ProductInfoDTO productInfoDTO, SkuDetails skuDetails);

        /**
         * Receives false when the user backed out, and true for any other non-OK result and for OK
         * with a null purchase list.
         */
        void onPurchaseCancelled(boolean isFacadeSuspiciousCancel);
    }

    /**
     * Needed by launchBillingFlow, which opens the store's purchase screen over this activity.
     */
    private final XActivity activity;
    private final BillingUpdatesListener billingUpdatesListener;
    /**
     * Set to null by destroy; the query, purchase and acknowledge methods check it and return
     * early once it is.
     */
    private BillingClient billingClient;
    /**
     * The response code of the last connection attempt; SERVICE_DISCONNECTED until one finishes.
     */
    private int billingClientResponseCode = BillingClient.BillingResponseCode.SERVICE_DISCONNECTED;
    /**
     * The product of the purchase flow under way, handed back with its purchase.
     */
    private ProductInfoDTO pendingProductInfo;
    private SkuDetails pendingSkuDetails;

    public BillingManager(XActivity activity, BillingUpdatesListener billingUpdatesListener) {
        this.activity = activity;
        this.billingUpdatesListener = billingUpdatesListener;
        // Setting this object as listener routes purchase results to onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
        // The result arrives later through BillingClientStateListener, so callers learn of
        // readiness from the listener, not from the constructor.
        startServiceConnection();
    }

    private void startServiceConnection() {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Stored before the listener is told, so getBillingClientResponseCode already
                // matches inside the callbacks.
                billingClientResponseCode = billingResult.getResponseCode();
                Log.d(TAG, "Setup finished. Response code: " + billingClientResponseCode);
                if (billingClientResponseCode == BillingClient.BillingResponseCode.OK) {
                    // On success, onConnectionStateChange(true) comes before
                    // onBillingClientSetupFinished; a failed setup calls only onError.
                    billingUpdatesListener.onConnectionStateChange(true);
                    billingUpdatesListener.onBillingClientSetupFinished();
                } else {
                    billingUpdatesListener.onError(billingClientResponseCode);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Resets the code so a later getBillingClientResponseCode no longer reports OK.
                billingClientResponseCode = BillingClient.BillingResponseCode.SERVICE_DISCONNECTED;
                billingUpdatesListener.onConnectionStateChange(false);
            }
        });
    }

    public int getBillingClientResponseCode() {
        return billingClientResponseCode;
    }

    /**
     * Owned subscriptions and in-app products not yet acknowledged, i.e. not yet verified (an
     * acknowledged one would show the success popup again on every connect). Null when the client
     * is gone.
     */
    public Purchase.PurchasesResult queryCachedPurchase() {
        if (billingClient == null) {
            return null;
        }
        // Both product types are read from the client; a result's list may be null, hence the
        // checks below.
        Purchase.PurchasesResult subscriptions = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
        Purchase.PurchasesResult inAppProducts = billingClient.queryPurchases(BillingClient.SkuType.INAPP);

        List<Purchase> purchases = new ArrayList<>();
        if (subscriptions.getPurchasesList() != null) {
            purchases.addAll(subscriptions.getPurchasesList());
        }
        if (inAppProducts.getPurchasesList() != null) {
            purchases.addAll(inAppProducts.getPurchasesList());
        }
        // Example: an acknowledged subscription plus an unacknowledged in-app product leave one
        // purchase in the result.
        purchases.removeIf(Purchase::isAcknowledged);
        // The merged list carries the subscription query's BillingResult.
        return new Purchase.PurchasesResult(subscriptions.getBillingResult(), purchases);
    }

    /**
     * When the client is gone, the listener is never called.
     */
    public void querySkuDetailsAsync(String skuType, List<String> skuList, SkuDetailsResponseListener listener) {
        if (billingClient == null) {
            return;
        }
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(skuList)
                .setType(skuType)
                .build();
        billingClient.querySkuDetailsAsync(params, listener);
    }

    public void startPurchaseFlow(SkuDetails skuDetails, ProductInfoDTO productInfoDTO) {
        if (billingClient == null) {
            return;
        }
        // Stored before launching so onPurchasesUpdated can pair the result with them; a second
        // flow started before the first one's result replaces them.
        pendingSkuDetails = skuDetails;
        pendingProductInfo = productInfoDTO;
        BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
        BillingResult result = billingClient.launchBillingFlow(activity, params);
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            // The flow never opened, so no purchase update will follow.
            onPurchasesUpdated(result, null);
        }
    }

    public void acknowledgePurchase(Purchase purchase, AcknowledgePurchaseResponseListener listener) {
        if (billingClient == null) {
            return;
        }
        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        // The listener gets the outcome; once acknowledged, the purchase is no longer returned by
        // queryCachedPurchase.
        billingClient.acknowledgePurchase(params, listener);
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Read, then cleared, so a product is handed out with at most one update; an update that
        // no flow here started reports null product info and details.
        ProductInfoDTO productInfo = pendingProductInfo;
        SkuDetails skuDetails = pendingSkuDetails;
        pendingProductInfo = null;
        pendingSkuDetails = null;

        // Example: OK with two purchases calls onProductPurchased twice with the same product; OK
        // with a null list falls through to the last branch.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                billingUpdatesListener.onProductPurchased(purchase, productInfo, skuDetails);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            billingUpdatesListener.onPurchaseCancelled(false);
        } else {
            Log.d(TAG, "Purchase flow ended with response code: " + billingResult.getResponseCode());
            // Also reached by startPurchaseFlow when launching fails.
            billingUpdatesListener.onPurchaseCancelled(true);
        }
    }

    public void destroy() {
        if (billingClient != null) {
            billingClient.endConnection();
            // Nulling the client makes the guarded methods return early instead of calling an
            // ended connection.
            billingClient = null;
        }
        // Listeners are not told of this disconnect; only the stored code changes.
        billingClientResponseCode = BillingClient.BillingResponseCode.SERVICE_DISCONNECTED;
    }
}
