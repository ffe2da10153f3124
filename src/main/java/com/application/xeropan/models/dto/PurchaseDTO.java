package com.application.xeropan.models.dto;

/**
 * Answer of a tradable content purchase; passed through to its callers.
 */
public class PurchaseDTO {
}
