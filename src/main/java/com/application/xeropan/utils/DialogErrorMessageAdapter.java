package com.application.xeropan.utils;

/**
 * Handles the buttons of an error dialog. Callers override the buttons they care about; a button
 * that is not overridden only closes the dialog.
 */
public class DialogErrorMessageAdapter {

    public void onRetry() {
    }

    public void onCancel() {
    }
}
