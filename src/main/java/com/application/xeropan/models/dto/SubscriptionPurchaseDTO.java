package com.application.xeropan.models.dto;

/**
 * Answer of the purchase verification: the user with the new PRO state and the store's
 * transaction id.
 */
public class SubscriptionPurchaseDTO extends BaseResponseDTO {
    private UserDTO user;
    private String transactionId;

    public UserDTO getUser() {
        return user;
    }

    public String getTransactionId() {
        return transactionId;
    }
}
