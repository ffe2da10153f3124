/*
 * Stand-in for Google Play services tasks (com.google.android.gms.tasks.Task), which no package
 * registry reachable here puts on this build's class path. The stand-in sign-in services finish
 * their work at once, so every Task is already complete when it is handed out; a listener added
 * to it runs straight away on the calling thread.
 */
package com.google.android.gms.tasks;

public final class Task<TResult> {

    private final TResult result;
    private final Exception exception;

    Task(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public boolean isComplete() {
        return true;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    public TResult getResult() {
        if (exception != null) {
            throw new IllegalStateException(exception);
        }
        return result;
    }

    public Exception getException() {
        return exception;
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        listener.onComplete(this);
        return this;
    }
}
