package com.application.xeropan;

import com.application.xeropan.interfaces.ClickableStringCallback;

/**
 * Passes a clickable-string tap to AdvertisementActivity.onCloseHintClick with no arguments.
 */
public final class AdvertisementClickableCallback implements ClickableStringCallback {
    private final AdvertisementActivity activity;

    public AdvertisementClickableCallback(AdvertisementActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void execute() {
        this.activity.onCloseHintClick();
    }
}
