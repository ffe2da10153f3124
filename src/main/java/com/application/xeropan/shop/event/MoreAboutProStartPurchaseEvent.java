package com.application.xeropan.shop.event;

import com.application.xeropan.core.event.Event;
import com.application.xeropan.shop.model.BillingVM;

/**
 * The buy button of the more-about-PRO screen was tapped for this product.
 */
public class MoreAboutProStartPurchaseEvent extends Event {
    private final BillingVM product;

    public MoreAboutProStartPurchaseEvent(BillingVM product) {
        this.product = product;
    }

    public BillingVM getProduct() {
        return product;
    }
}
