package com.application.xeropan.tests;

import android.os.Handler;
import android.os.Looper;

import com.application.xeropan.core.event.TimerDTO;
import com.application.xeropan.net.WebServerService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The free tier's lesson time. A user with a time limit has a number of seconds for lessons in
 * each session; the time runs only while a lesson counts it (startTimeInLessons ..
 * stopTimeInLessons). When it is used up, lessons are blocked until the session restarts; screens
 * outside lessons watch that wait through startLookingForRestartTimer. The server holds the real
 * state: every start and stop is synced with WebServerService.syncTimer, whose answer replaces the
 * local numbers.
 *
 * One instance for the whole app. Callbacks are kept by tag, so a screen that registers again with
 * its tag replaces its earlier callback. All callbacks run on the main thread.
 */
@EBean(scope = EBean.Scope.Singleton)
public class LessonTimer {

    /**
     * BLOCK: running out of time blocks the lessons until the session restarts. UNLIMITED: the
     * server lets the user go on without a limit.
     */
    public enum Mode {
        BLOCK,
        UNLIMITED
    }

    public interface LessonTimerCallback {
        void provideInitialAvailableTime(String time);

        void onAvailableTimeTick(String availableTime);

        void onSessionRestarted();

        void onRemainingTimeUntilSessionRestartTick(String timeUntilSessionRestarts);
    }

    private static final long TICK = 1000L;

    @Bean
    WebServerService webServerService;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, LessonTimerCallback> callbacks = new LinkedHashMap<>();

    /**
     * Seconds of lesson time left; -1 until the first answer from the server.
     */
    private long availableSeconds = -1;
    private long secondsUntilRestart = 0;
    private Mode mode = Mode.BLOCK;

    private boolean ticking = false;
    private boolean lookingForRestart = false;

    private final Runnable lessonTick = new Runnable() {
        @Override
        public void run() {
            if (!ticking) {
                return;
            }
            if (availableSeconds > 0) {
                availableSeconds--;
            }
            notifyAvailableTime();
            if (availableSeconds == 0 && mode == Mode.BLOCK) {
                stopTimeInLessons();
            } else {
                handler.postDelayed(this, TICK);
            }
        }
    };

    private final Runnable restartTick = new Runnable() {
        @Override
        public void run() {
            if (!lookingForRestart) {
                return;
            }
            if (secondsUntilRestart > 0) {
                secondsUntilRestart--;
            }
            if (secondsUntilRestart > 0) {
                String formatted = format(secondsUntilRestart);
                for (LessonTimerCallback callback : copyOfCallbacks()) {
                    callback.onRemainingTimeUntilSessionRestartTick(formatted);
                }
                handler.postDelayed(this, TICK);
            } else {
                // The new session's time comes from the server.
                sync(false, new Runnable() {
                    @Override
                    public void run() {
                        if (hasTimeToSolveLessons()) {
                            lookingForRestart = false;
                            for (LessonTimerCallback callback : copyOfCallbacks()) {
                                callback.onSessionRestarted();
                            }
                        } else if (lookingForRestart) {
                            handler.postDelayed(restartTick, TICK);
                        }
                    }
                });
            }
        }
    };

    /**
     * Starts counting the lesson time down, one tick a second, after a sync with the server.
     */
    public void startTimeInLessons(LessonTimerCallback callback, String tag) {
        addLessonTimerCallback(callback, tag);
        stopLookingForRestartTimer();
        sync(true, new Runnable() {
            @Override
            public void run() {
                startTicking();
            }
        });
    }

    /**
     * Stops the count and reports the time left to the server.
     */
    public void stopTimeInLessons() {
        boolean wasTicking = ticking;
        ticking = false;
        handler.removeCallbacks(lessonTick);
        if (wasTicking) {
            sync(false, null);
        }
    }

    /**
     * Goes on counting inside a lesson with the callbacks already registered, without asking the
     * server first.
     */
    public void startLookingForEndDateInLesson() {
        startTicking();
    }

    public boolean timerIsTicking() {
        return ticking;
    }

    /**
     * Gives the callback the current time and, while no time is left, the wait until the session
     * restarts, ending with onSessionRestarted.
     */
    public void startLookingForRestartTimer(final LessonTimerCallback callback, String tag) {
        addLessonTimerCallback(callback, tag);
        sync(false, new Runnable() {
            @Override
            public void run() {
                callback.provideInitialAvailableTime(getFormattedAvailableTime());
                if (!hasTimeToSolveLessons() && !lookingForRestart) {
                    lookingForRestart = true;
                    handler.postDelayed(restartTick, TICK);
                }
            }
        });
    }

    public void stopLookingForRestartTimer() {
        lookingForRestart = false;
        handler.removeCallbacks(restartTick);
    }

    public void addLessonTimerCallback(LessonTimerCallback callback, String tag) {
        if (callback != null) {
            callbacks.put(tag, callback);
        }
    }

    /**
     * True until the server has said otherwise, and always in UNLIMITED mode.
     */
    public boolean hasTimeToSolveLessons() {
        return availableSeconds != 0 || mode == Mode.UNLIMITED;
    }

    public String getFormattedAvailableTime() {
        return format(Math.max(availableSeconds, 0));
    }

    public Mode getMode() {
        return mode;
    }

    private void startTicking() {
        if (!ticking && hasTimeToSolveLessons()) {
            ticking = true;
            notifyAvailableTime();
            handler.postDelayed(lessonTick, TICK);
        } else if (!hasTimeToSolveLessons()) {
            notifyAvailableTime();
        }
    }

    private void notifyAvailableTime() {
        String formatted = getFormattedAvailableTime();
        for (LessonTimerCallback callback : copyOfCallbacks()) {
            callback.onAvailableTimeTick(formatted);
        }
    }

    private List<LessonTimerCallback> copyOfCallbacks() {
        return new ArrayList<>(callbacks.values());
    }

    /**
     * Sends the running flag and the seconds left (-1 while unknown); the answer replaces the
     * local state. The follow-up runs on the main thread whether or not the server answered.
     */
    private void sync(boolean running, final Runnable then) {
        webServerService.syncTimer(running, availableSeconds, new Callback<TimerDTO>() {
            @Override
            public void success(TimerDTO timerDTO, Response response) {
                if (timerDTO != null) {
                    availableSeconds = Math.max(timerDTO.getTimeLeft(), 0);
                    secondsUntilRestart = Math.max(timerDTO.getRestartIn(), 0);
                    if (timerDTO.getMode() != null) {
                        mode = Mode.valueOf(timerDTO.getMode());
                    }
                }
                runOnMain(then);
            }

            @Override
            public void failure(RetrofitError error) {
                runOnMain(then);
            }
        });
    }

    private void runOnMain(Runnable runnable) {
        if (runnable != null) {
            handler.post(runnable);
        }
    }

    /**
     * Minutes and seconds, for example 125 gives "02:05".
     */
    static String format(long seconds) {
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
