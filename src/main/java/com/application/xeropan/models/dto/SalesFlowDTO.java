package com.application.xeropan.models.dto;

import java.io.Serializable;

/**
 * The sales offer the server chose for the user: whether the PRO banner is shown, and the
 * product highlighted as the best deal.
 */
public class SalesFlowDTO implements Serializable {
    private boolean proBanner;
    private ProductInfoDTO bestDealProduct;

    public boolean hasProBanner() {
        return proBanner;
    }

    public ProductInfoDTO getBestDealProduct() {
        return bestDealProduct;
    }
}
