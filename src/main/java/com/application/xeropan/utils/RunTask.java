package com.application.xeropan.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Runs a callback on the main thread after a delay.
 */
public final class RunTask {

    private static final String TAG = RunTask.class.getSimpleName();

    public interface TimerCallback {
        void complete();
    }

    /**
     * A callback whose exceptions are logged instead of crashing the app (e.g. when the screen
     * went away meanwhile).
     */
    public abstract static class SafeRunnable implements TimerCallback {

        public abstract void safeRun();

        @Override
        public final void complete() {
            try {
                safeRun();
            } catch (Exception e) {
                Log.w(TAG, "Delayed task failed", e);
            }
        }
    }

    private RunTask() {
    }

    /**
     * Calls callback.complete() on the main thread after delayMillis.
     */
    public static void statTask(int delayMillis, final TimerCallback callback) {
        new Handler(Looper.getMainLooper()).postDelayed(callback::complete, delayMillis);
    }
}
