package com.application.xeropan.models.dto;

/**
 * Price of a tradable content; passed through to its callers.
 */
public class PricingDTO {
}
