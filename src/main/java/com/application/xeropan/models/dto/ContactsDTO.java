package com.application.xeropan.models.dto;

/**
 * Body of the contacts upload request.
 */
public class ContactsDTO {
}
