// Stand-in for Google Play Billing (com.android.billingclient:billing): PurchasesUpdatedListener.
// No Play Store is reached; see StandInStore for how this stand-in answers.
package com.android.billingclient.api;

import java.util.List;

/**
 * Receives the end of a purchase flow (and purchases made outside the app).
 */
public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
