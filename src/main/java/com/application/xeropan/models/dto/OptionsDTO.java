package com.application.xeropan.models.dto;

import java.util.Map;

/**
 * The user's stored options, name to value, in the same "option" map that setOption sends.
 * Flags are stored as "1"/"0" (int options) or "true"/"false" (string options).
 */
public class OptionsDTO {
    private Map<String, String> option;

    public boolean contains(String key) {
        return option != null && option.containsKey(key);
    }

    /**
     * The option read as a flag: true for "true" or "1", false otherwise (also when missing).
     */
    public boolean getValue(String key) {
        if (option == null) {
            return false;
        }
        String value = option.get(key);
        return "true".equalsIgnoreCase(value) || "1".equals(value);
    }
}
