// Stand-in for Google Play Billing (com.android.billingclient:billing): BillingClientStateListener.
// No Play Store is reached; see StandInStore for how this stand-in answers.
package com.android.billingclient.api;

/**
 * Receives the end of startConnection and later losses of the connection.
 */
public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
