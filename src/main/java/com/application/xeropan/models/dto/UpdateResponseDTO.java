package com.application.xeropan.models.dto;

/**
 * Answer of the update check: whether this app version must be updated, and the text of the
 * update screen.
 */
public class UpdateResponseDTO {
    private boolean updateRequired;
    private String title;
    private String text;

    public boolean isUpdateRequired() {
        return updateRequired;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }
}
