// Stand-in for Google Play Billing (com.android.billingclient:billing): SkuDetailsResponseListener.
// No Play Store is reached; see StandInStore for how this stand-in answers.
package com.android.billingclient.api;

import java.util.List;

/**
 * Receives the answer of querySkuDetailsAsync.
 */
public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
