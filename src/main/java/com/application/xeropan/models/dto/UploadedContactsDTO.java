package com.application.xeropan.models.dto;

/**
 * Answer of the contacts upload; passed through to its callers.
 */
public class UploadedContactsDTO {
}
