package com.application.xeropan.core.event;

/**
 * The user has logged in; the context tells which screen the login was made on.
 */
public class UserLoggedInEvent extends Event {

    public enum LoginContext {
        PROFILE,
        ISLAND
    }

    private final LoginContext loginContext;

    public UserLoggedInEvent(LoginContext loginContext) {
        this.loginContext = loginContext;
    }

    public LoginContext getLoginContext() {
        return loginContext;
    }
}
