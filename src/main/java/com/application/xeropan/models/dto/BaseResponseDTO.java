package com.application.xeropan.models.dto;

import java.io.Serializable;

/**
 * Error envelope shared by the answers the callers check with isValid(). The server leaves
 * errorMessage out of a good answer; an error answer carries the text to show.
 */
public class BaseResponseDTO implements Serializable {
    protected String errorMessage;

    public boolean isValid() {
        return errorMessage == null;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
