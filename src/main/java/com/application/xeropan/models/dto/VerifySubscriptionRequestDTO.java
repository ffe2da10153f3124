package com.application.xeropan.models.dto;

import com.application.xeropan.shop.helper.SubscriptionTrackingHelper;

/**
 * Body of the purchase verification request. Currency, price and purchase type are set only for
 * purchases made in this session (when the store details are known).
 */
public class VerifySubscriptionRequestDTO {
    private PaymentTokenDTO paymentToken;
    private String currency;
    private Double price;
    private SubscriptionTrackingHelper.PurchaseType purchaseType;

    public VerifySubscriptionRequestDTO(PaymentTokenDTO paymentToken) {
        this.paymentToken = paymentToken;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setPurchaseType(SubscriptionTrackingHelper.PurchaseType purchaseType) {
        this.purchaseType = purchaseType;
    }
}
