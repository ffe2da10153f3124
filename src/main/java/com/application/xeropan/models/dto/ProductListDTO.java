package com.application.xeropan.models.dto;

import java.util.List;

/**
 * The products the shop offers; the first one names the discounted product.
 */
public class ProductListDTO extends BaseResponseDTO {
    private List<ProductInfoDTO> products;

    public List<ProductInfoDTO> getProducts() {
        return products;
    }
}
