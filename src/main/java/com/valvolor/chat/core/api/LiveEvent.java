package com.valvolor.chat.core.api;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Marks that a LiveData value is a one-off event: raise() before posting the value, and
 * SingleEventObserver hands it to one observer only (a configuration change doesn't replay it).
 */
public class LiveEvent {

    private final AtomicBoolean pending = new AtomicBoolean(false);

    public AtomicBoolean getPending() {
        return pending;
    }

    public void raise() {
        pending.set(true);
    }
}
