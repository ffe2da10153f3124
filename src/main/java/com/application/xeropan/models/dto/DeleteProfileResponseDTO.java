package com.application.xeropan.models.dto;

/**
 * Answer of the profile deletion request; passed through to its callers.
 */
public class DeleteProfileResponseDTO {
}
