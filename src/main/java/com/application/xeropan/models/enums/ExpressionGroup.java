package com.application.xeropan.models.enums;

/**
 * How well the user knows an expression: not yet, recognises it (passive) or uses it (active).
 * getKey() is the value the server expects.
 */
public enum ExpressionGroup {
    UNKNOWN("unknown"),
    PASSIVE("passive"),
    ACTIVE("active");

    private final String key;

    ExpressionGroup(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
