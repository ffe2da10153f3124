package com.application.xeropan.models.dto;

import java.io.Serializable;

/**
 * The user's account state as UserDTO.getState() returns it: payment, and the sales offer the
 * server chose for the user (null when it sends none).
 */
public class UserStateDTO implements Serializable {
    private PaymentDTO payment;
    private SalesFlowDTO salesFlow;

    public PaymentDTO getPayment() {
        return payment;
    }

    public SalesFlowDTO getSalesFlow() {
        return salesFlow;
    }
}
