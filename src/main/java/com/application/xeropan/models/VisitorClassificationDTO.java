package com.application.xeropan.models;

import com.application.xeropan.models.dto.BaseResponseDTO;

/**
 * The class the server puts a new visitor in ("a_visitor" or "b_visitor"). An answer without a
 * classification is not valid.
 */
public class VisitorClassificationDTO extends BaseResponseDTO {
    private String visitorClassification;

    @Override
    public boolean isValid() {
        return super.isValid() && visitorClassification != null && !visitorClassification.isEmpty();
    }

    public String getVisitorClassification() {
        return visitorClassification;
    }
}
