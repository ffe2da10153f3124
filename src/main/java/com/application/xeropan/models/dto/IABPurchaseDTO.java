package com.application.xeropan.models.dto;

/**
 * Answer of a virtual currency purchase; passed through to its callers.
 */
public class IABPurchaseDTO {
}
