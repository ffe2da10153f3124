package com.application.xeropan.core.event;

/**
 * A lesson opened from a list closed. requestCode is the code the lesson was started with, so only
 * the list that opened it reacts; resultCode tells how it ended.
 */
public class DailyLessonCloseEvent extends Event {

    public enum ResultCode {
        SUCCESS
    }

    private final int requestCode;
    private final ResultCode resultCode;

    public DailyLessonCloseEvent(int requestCode, ResultCode resultCode) {
        this.requestCode = requestCode;
        this.resultCode = resultCode;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public ResultCode getResultCode() {
        return resultCode;
    }
}
