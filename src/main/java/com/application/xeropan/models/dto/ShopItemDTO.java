package com.application.xeropan.models.dto;

/**
 * An item of the virtual shop; passed through to its callers.
 */
public class ShopItemDTO {
}
