package com.application.xeropan.models;

import androidx.annotation.DrawableRes;

/**
 * A row of a UX dialog with an icon in front of its text.
 */
public class UxDialogItemWithIconVM extends DialogItemVM {

    private final String text;
    @DrawableRes
    private final int iconRes;

    public UxDialogItemWithIconVM(DialogItemType type, String text, @DrawableRes int iconRes) {
        super(type);
        this.text = text;
        this.iconRes = iconRes;
    }

    public String getText() {
        return text;
    }

    @DrawableRes
    public int getIconRes() {
        return iconRes;
    }
}
