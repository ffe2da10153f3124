package com.application.xeropan.models.enums;

/**
 * The kind of a media asset of a content or test page.
 */
public enum AssetType {
    IMAGE,
    AUDIO,
    VIDEO,
    YOUTUBE
}
