package com.application.xeropan.core.event;

/**
 * A step of a login started from an embedded login panel: START when the provider's sign-in
 * begins, SUCCESS or ERROR when it ends, RESET when the panel is set back.
 */
public class LoginAttemptEvent extends Event {

    public enum State {
        START,
        SUCCESS,
        ERROR,
        RESET
    }

    private final State state;

    public LoginAttemptEvent(State state) {
        this.state = state;
    }

    public State getState() {
        return state;
    }
}
