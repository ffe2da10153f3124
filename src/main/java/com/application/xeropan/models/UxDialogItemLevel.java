package com.application.xeropan.models;

import androidx.annotation.DrawableRes;

/**
 * An island shown in a UX dialog (e.g. the level jump popup): its id and picture.
 */
public class UxDialogItemLevel extends DialogItemVM {

    private final int islandId;
    @DrawableRes
    private final int imageResourceId;

    public UxDialogItemLevel(DialogItemType type, int islandId, @DrawableRes int imageResourceId) {
        super(type);
        this.islandId = islandId;
        this.imageResourceId = imageResourceId;
    }

    public int getIslandId() {
        return islandId;
    }

    @DrawableRes
    public int getImageResourceId() {
        return imageResourceId;
    }
}
