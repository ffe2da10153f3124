package com.application.xeropan.models.dto;

/**
 * Whether the request came from a European country (the GDPR dialog is shown there).
 */
public class CountryCheckDTO {
    private boolean europeanCountry;

    public boolean isEuropeanCountry() {
        return europeanCountry;
    }
}
