package com.application.xeropan.core.event;

/**
 * The server's lesson timer state, returned by the timer sync as a bare object (no envelope):
 * seconds of lesson time left, seconds until the session restarts, and the mode ("BLOCK" or
 * "UNLIMITED", the names of tests.LessonTimer.Mode; may be null).
 */
public class TimerDTO {
    private long timeLeft;
    private long restartIn;
    private String mode;

    public long getTimeLeft() {
        return timeLeft;
    }

    public long getRestartIn() {
        return restartIn;
    }

    public String getMode() {
        return mode;
    }
}
