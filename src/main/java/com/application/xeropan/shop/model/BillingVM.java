package com.application.xeropan.shop.model;

import com.android.billingclient.api.SkuDetails;
import com.application.xeropan.models.dto.ProductInfoDTO;
import com.application.xeropan.utils.UiUtils;

/**
 * A shop product: the server's product info paired with the store's details (its price).
 * The natural order puts the best deal first, then the longer subscription before the shorter.
 */
public class BillingVM implements Comparable<BillingVM> {
    private final ProductInfoDTO productInfoDTO;
    private final SkuDetails skuDetails;

    public BillingVM(ProductInfoDTO productInfoDTO, SkuDetails skuDetails) {
        this.productInfoDTO = productInfoDTO;
        this.skuDetails = skuDetails;
    }

    public ProductInfoDTO getProductInfoDTO() {
        return productInfoDTO;
    }

    public SkuDetails getSkuDetails() {
        return skuDetails;
    }

    /**
     * A product that both the server and the store know, so it can be shown and bought.
     */
    public boolean isValid() {
        return productInfoDTO != null && skuDetails != null;
    }

    public boolean isSubscription() {
        return productInfoDTO != null && productInfoDTO.isSubscription();
    }

    /**
     * A product the server offers with a free trial.
     */
    public boolean isTrial() {
        return productInfoDTO != null && productInfoDTO.hasTrialPeriod();
    }

    /**
     * The price of the whole period as the store formats it, e.g. "$59.99".
     */
    public String getFormattedWholePrice() {
        return UiUtils.formatPriceFromPlayStore(skuDetails, null, false);
    }

    /**
     * The whole price divided by the months of the period, in the store's currency. A period of
     * 0 or 1 month gives the whole price.
     */
    public String getFormattedMonthlyPrice() {
        return UiUtils.formatPriceFromPlayStore(skuDetails, productInfoDTO != null ? productInfoDTO.getMonthPeriod() : null, true);
    }

    @Override
    public int compareTo(BillingVM other) {
        boolean bestDeal = productInfoDTO != null && productInfoDTO.isBestDeal();
        boolean otherBestDeal = other.productInfoDTO != null && other.productInfoDTO.isBestDeal();
        if (bestDeal != otherBestDeal) {
            return bestDeal ? -1 : 1;
        }
        int months = productInfoDTO != null ? productInfoDTO.getMonthPeriod() : 0;
        int otherMonths = other.productInfoDTO != null ? other.productInfoDTO.getMonthPeriod() : 0;
        return Integer.compare(otherMonths, months);
    }
}
