package com.application.xeropan.models;

/**
 * The PRO offer block of a UX dialog. While the dialog has no next-button text of its own, the
 * button waits in its loading state (for the price to arrive).
 */
public class UxDialogProVM extends DialogItemVM {

    public UxDialogProVM(DialogItemType type) {
        super(type);
    }
}
