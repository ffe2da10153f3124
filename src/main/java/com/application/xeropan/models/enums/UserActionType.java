package com.application.xeropan.models.enums;

/**
 * A user action reported to the server (the server answers with the updated user). getValue() is
 * the action's name in the request.
 */
public enum UserActionType {
    USER_ACTION_APP_OPEN("app_open"),
    USER_ACTION_OPEN_PRO_FUNCTION_POPUP("open_pro_function_popup");

    private final String value;

    UserActionType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
