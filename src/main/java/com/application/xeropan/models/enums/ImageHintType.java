package com.application.xeropan.models.enums;

/**
 * The kind of an image hint of the hint overlay. No kind is in use yet; the overlay keeps an empty
 * list of them.
 */
public enum ImageHintType {
}
