package com.application.xeropan.models.enums;

/**
 * Which expressions a list or an expression test is built from. getKey() is the value the server
 * expects.
 */
public enum ExpressionType {
    ALL_EXPRESSIONS("all"),
    CATEGORY_EXPRESSIONS("category"),
    FAVOURITE_EXPRESSIONS("favourite");

    private final String key;

    ExpressionType(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
