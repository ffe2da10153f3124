package com.application.xeropan.models;

/**
 * Body of the profile image change request.
 */
public class UpdateProfileImageRequest {
}
