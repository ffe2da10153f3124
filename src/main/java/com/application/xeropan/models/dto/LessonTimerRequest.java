package com.application.xeropan.models.dto;

/**
 * Body of the lesson timer sync: whether the timer runs and the time left (ms).
 */
public class LessonTimerRequest {
    private boolean running;
    private long timeLeft;

    public LessonTimerRequest(boolean running, long timeLeft) {
        this.running = running;
        this.timeLeft = timeLeft;
    }
}
