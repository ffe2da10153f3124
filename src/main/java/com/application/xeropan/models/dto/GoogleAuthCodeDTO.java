package com.application.xeropan.models.dto;

/**
 * Body of the Google contacts fetch request (the sign-in auth code).
 */
public class GoogleAuthCodeDTO {
}
