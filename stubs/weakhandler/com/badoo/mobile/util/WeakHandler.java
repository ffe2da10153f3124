/*
 * Stand-in for the android-weak-handler library (com.badoo.mobile.util.WeakHandler), which no registry here
 * serves: a main-thread Handler whose queue holds the posted runnables only weakly. This object holds them
 * strongly, so they run while their owner (the activity or fragment that keeps this handler) lives, and a
 * pending task never keeps a finished screen alive. Only the members the app calls.
 */
package com.badoo.mobile.util;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class WeakHandler {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<Runnable, List<WeakRunnable>> pending = new IdentityHashMap<>();

    public final boolean post(Runnable r) {
        return handler.post(wrap(r));
    }

    public final boolean postDelayed(Runnable r, long delayMillis) {
        return handler.postDelayed(wrap(r), delayMillis);
    }

    public final void removeCallbacks(Runnable r) {
        List<WeakRunnable> wrappers = pending.remove(r);
        if (wrappers != null) {
            for (WeakRunnable wrapper : wrappers) {
                handler.removeCallbacks(wrapper);
            }
        }
    }

    private WeakRunnable wrap(Runnable r) {
        WeakRunnable wrapper = new WeakRunnable(this, r);
        List<WeakRunnable> wrappers = pending.get(r);
        if (wrappers == null) {
            wrappers = new ArrayList<>();
            pending.put(r, wrappers);
        }
        wrappers.add(wrapper);
        return wrapper;
    }

    private void done(Runnable r, WeakRunnable wrapper) {
        List<WeakRunnable> wrappers = pending.get(r);
        if (wrappers != null && wrappers.remove(wrapper) && wrappers.isEmpty()) {
            pending.remove(r);
        }
    }

    private static final class WeakRunnable implements Runnable {
        private final WeakReference<WeakHandler> owner;
        private final WeakReference<Runnable> delegate;

        WeakRunnable(WeakHandler owner, Runnable delegate) {
            this.owner = new WeakReference<>(owner);
            this.delegate = new WeakReference<>(delegate);
        }

        @Override
        public void run() {
            WeakHandler handler = owner.get();
            Runnable r = delegate.get();
            if (handler != null && r != null) {
                handler.done(r, this);
                r.run();
            }
        }
    }
}
