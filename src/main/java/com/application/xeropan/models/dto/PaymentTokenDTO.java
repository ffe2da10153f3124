package com.application.xeropan.models.dto;

/**
 * The Play purchase data the server verifies: package, product id, purchase token, purchase
 * time (ms) and the signature of the purchase data.
 */
public class PaymentTokenDTO {
    private String packageName;
    private String productId;
    private String purchaseToken;
    private long purchaseTime;
    private String signature;

    public PaymentTokenDTO(String packageName, String productId, String purchaseToken, long purchaseTime, String signature) {
        this.packageName = packageName;
        this.productId = productId;
        this.purchaseToken = purchaseToken;
        this.purchaseTime = purchaseTime;
        this.signature = signature;
    }
}
