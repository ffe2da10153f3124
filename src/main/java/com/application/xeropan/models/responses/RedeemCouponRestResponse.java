package com.application.xeropan.models.responses;

/**
 * Answer of a coupon redemption; passed through to its callers.
 */
public class RedeemCouponRestResponse {
}
