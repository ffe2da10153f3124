package com.application.xeropan.shop.helper;

import com.android.billingclient.api.SkuDetails;
import com.application.xeropan.models.dto.ProductInfoDTO;
import com.application.xeropan.shop.model.BillingVM;

import java.util.ArrayList;
import java.util.List;

/**
 * Pairs the server's products with the store's details.
 */
public class BillingVMWrapper {

    private BillingVMWrapper() {
    }

    /**
     * One BillingVM for each product whose play store id the store answered, in the server's
     * product order. Products without store details are left out. Null input gives an empty list.
     */
    public static List<BillingVM> createBillingVM(List<ProductInfoDTO> productInfoDTOs, List<SkuDetails> skuDetailsList) {
        List<BillingVM> billingVMs = new ArrayList<>();
        if (productInfoDTOs == null || skuDetailsList == null) {
            return billingVMs;
        }
        for (ProductInfoDTO productInfoDTO : productInfoDTOs) {
            if (productInfoDTO == null) {
                continue;
            }
            for (SkuDetails skuDetails : skuDetailsList) {
                if (skuDetails != null && skuDetails.getSku().equals(productInfoDTO.getPlayStoreId())) {
                    billingVMs.add(new BillingVM(productInfoDTO, skuDetails));
                    break;
                }
            }
        }
        return billingVMs;
    }
}
