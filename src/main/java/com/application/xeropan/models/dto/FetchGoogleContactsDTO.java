package com.application.xeropan.models.dto;

/**
 * Answer of the Google contacts fetch; passed through to its callers.
 */
public class FetchGoogleContactsDTO {
}
