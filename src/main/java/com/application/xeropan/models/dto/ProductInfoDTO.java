package com.application.xeropan.models.dto;

import java.io.Serializable;

/**
 * A product of the shop as the server describes it. The price itself comes from the Play Store
 * (matched by playStoreId); discountedProductId names the product whose price the discount is
 * shown against.
 */
public class ProductInfoDTO implements Serializable {
    private String name;
    private String analyticKey;
    private String playStoreId;
    private String discountedProductId;
    private String bestDealLabel;
    private int monthPeriod;
    private int discountPercentage;
    private boolean subscription;
    private boolean bestDeal;
    private boolean trialPeriod;

    public String getName() {
        return name;
    }

    public String getAnalyticKey() {
        return analyticKey;
    }

    public String getPlayStoreId() {
        return playStoreId;
    }

    public String getDiscountedProductId() {
        return discountedProductId;
    }

    public String getBestDealLabel() {
        return bestDealLabel;
    }

    public int getMonthPeriod() {
        return monthPeriod;
    }

    public int getDiscountPercentage() {
        return discountPercentage;
    }

    public boolean isSubscription() {
        return subscription;
    }

    public boolean isBestDeal() {
        return bestDeal;
    }

    public boolean hasTrialPeriod() {
        return trialPeriod;
    }
}
