package com.application.xeropan.models.dto;

import com.application.xeropan.models.ChargedAlertDTO;

import java.io.Serializable;

/**
 * The user's payment state. chargedAlertInfo is set by the server after a charge that the app
 * has not yet reported to analytics; the app clears it once reported.
 */
public class PaymentDTO implements Serializable {
    private boolean proStatus;
    private String endDate;
    private ProductInfoDTO productInfo;
    private ChargedAlertDTO chargedAlertInfo;

    public boolean isProStatus() {
        return proStatus;
    }

    public void setProStatus(boolean proStatus) {
        this.proStatus = proStatus;
    }

    public String getEndDate() {
        return endDate;
    }

    public ProductInfoDTO getProductInfo() {
        return productInfo;
    }

    public ChargedAlertDTO getChargedAlertInfo() {
        return chargedAlertInfo;
    }

    public void setChargedAlertInfo(ChargedAlertDTO chargedAlertInfo) {
        this.chargedAlertInfo = chargedAlertInfo;
    }
}
