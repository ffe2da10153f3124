// Stand-in for Google Play Billing (com.android.billingclient:billing): AcknowledgePurchaseResponseListener.
// No Play Store is reached; see StandInStore for how this stand-in answers.
package com.android.billingclient.api;

/**
 * Receives the answer of acknowledgePurchase.
 */
public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
