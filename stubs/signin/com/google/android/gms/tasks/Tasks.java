/*
 * Stand-in for Google Play services tasks (com.google.android.gms.tasks.Tasks), which no package
 * registry reachable here puts on this build's class path. It makes the already finished Tasks
 * that the stand-in sign-in services hand out.
 */
package com.google.android.gms.tasks;

public final class Tasks {

    private Tasks() {
    }

    public static <TResult> Task<TResult> forResult(TResult result) {
        return new Task<>(result, null);
    }

    public static <TResult> Task<TResult> forException(Exception exception) {
        return new Task<>(null, exception);
    }
}
