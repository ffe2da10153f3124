package com.application.xeropan.interfaces;

/**
 * Hears when a PRO banner appears or disappears.
 */
public interface ProBannerVisibilityListener {
    void onVisibilityChange(boolean isVisible);
}
