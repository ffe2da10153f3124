package com.application.xeropan.shop.helper;

/**
 * Names the place a purchase started from. SubscriptionComponent sends it with the purchase
 * verification, so the server can attribute the purchase.
 */
public class SubscriptionTrackingHelper {

    public enum PurchaseType {
        SHOP,
        SPECIAL_OFFER,
        ISLAND_EXTRA_OFFER,
        ON_BOARDING
    }
}
