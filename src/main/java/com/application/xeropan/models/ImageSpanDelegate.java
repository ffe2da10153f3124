package com.application.xeropan.models;

import androidx.annotation.DimenRes;
import androidx.annotation.DrawableRes;

/**
 * Puts a picture into a dialog message in place of a key text: every occurrence of key is drawn
 * as the drawable, sized by the dimension.
 */
public class ImageSpanDelegate {

    private final String key;
    @DrawableRes
    private final int drawableRes;
    @DimenRes
    private final int sizeDimenRes;

    public ImageSpanDelegate(String key, @DrawableRes int drawableRes, @DimenRes int sizeDimenRes) {
        this.key = key;
        this.drawableRes = drawableRes;
        this.sizeDimenRes = sizeDimenRes;
    }

    public String getImageKey() {
        return key;
    }

    @DrawableRes
    public int getDrawableResId() {
        return drawableRes;
    }

    @DimenRes
    public int getSizeResId() {
        return sizeDimenRes;
    }

    /**
     * No caller gives the picture a bottom padding, so there is none (0: no dimension).
     */
    @DimenRes
    public int getDrawableBottomPaddingResId() {
        return 0;
    }
}
