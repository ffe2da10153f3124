package com.application.xeropan.models.dto;

/**
 * Answer of a certificate share request: whether the certificate may be shared.
 */
public class CertificationShareDTO {
    private boolean success;

    public boolean isSuccess() {
        return success;
    }
}
