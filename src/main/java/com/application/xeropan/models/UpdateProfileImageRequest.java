package com.application.xeropan.models;

/**
 * Body of the profile image change request: the new picture as a base64 (no line breaks) JPEG,
 * or null to go back to the default picture.
 */
public class UpdateProfileImageRequest {
    private String image;

    public UpdateProfileImageRequest(String image) {
        this.image = image;
    }

    public String getImage() {
        return image;
    }
}
