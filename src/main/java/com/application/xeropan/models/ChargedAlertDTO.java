package com.application.xeropan.models;

import java.io.Serializable;

/**
 * A payment the server has charged and the app has not reported to analytics yet; it comes inside
 * the user's payment state (JSON keys as the field names).
 */
public class ChargedAlertDTO implements Serializable {
    private String productId;
    private String productName;
    private String currencyCode;
    private double price;

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public double getPrice() {
        return price;
    }
}
