package com.application.xeropan.core.event;

/**
 * Whether the visible test can reveal its correct answer now.
 */
public class CorrectAnswerAvailabilityEvent extends Event {

    private final boolean available;

    public CorrectAnswerAvailabilityEvent(boolean available) {
        this.available = available;
    }

    public boolean isAvailable() {
        return available;
    }
}
