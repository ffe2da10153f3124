/*
 * Keeps the activity it is given and, on each tap of the close hint's link, calls its
 * onCloseHintClick, which closes the screen without asking for the shop.
 */
package com.application.xeropan;

import com.application.xeropan.interfaces.ClickableStringCallback;

/**
 * Passes a clickable-string tap to AdvertisementActivity.onCloseHintClick with no arguments.
 */
public final class AdvertisementCloseHintCallback implements ClickableStringCallback {
    private final AdvertisementActivity activity;

    public AdvertisementCloseHintCallback(AdvertisementActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void execute() {
        this.activity.onCloseHintClick();
    }
}
