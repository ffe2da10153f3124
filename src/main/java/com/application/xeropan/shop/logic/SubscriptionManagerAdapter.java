package com.application.xeropan.shop.logic;

/**
 * Lets a screen hear what SubscriptionComponent does. Every method is empty here, so a screen
 * overrides only the ones it needs.
 */
public abstract class SubscriptionManagerAdapter {

    /**
     * The billing connection is ready (owned purchases have already been sent for verification).
     */
    public void doOnBillingClientSetupFinished() {
    }

    /**
     * The billing connection failed with this billing response code.
     */
    public void doOnPlayServiceError(int responseCode) {
    }

    /**
     * A purchase flow ended without a purchase. isFacadeSuspiciousCancel is true when the store
     * ended it with anything other than the user's own cancel.
     */
    public void doOnPurchaseCancelled(boolean isFacadeSuspiciousCancel) {
    }

    /**
     * false while a purchase is under way, true once it has ended either way.
     */
    public void setScreenEnabled(boolean enabled) {
    }

    public void onUnSuccessfulPaymentDialogClosed() {
    }

    public void onSuccessfulPaymentDialogOkClicked() {
    }

    public void onSuccessfulPaymentDialogCancelClicked() {
    }

    /**
     * The user was reloaded from the server after a successful payment.
     */
    public void userRefreshedAfterSuccessfulPayment() {
    }

    /**
     * A payment popup was closed with its button; true after a successful payment.
     */
    public void onCloseDialog(boolean activateAllCourses) {
    }
}
