/*
 * Stand-in for the Kochava tracker (com.kochava.base.Tracker), which no package registry reachable
 * here serves. It keeps the SDK's names for the members the app calls and sends nothing anywhere:
 * each event is written to the Android log only.
 */
package com.kochava.base;

import android.util.Log;

public final class Tracker {

    private static final String TAG = "KochavaTracker";

    private Tracker() {
    }

    public static void sendEvent(Event event) {
        Log.d(TAG, event.toString());
    }

    /**
     * One event: a custom name, or a standard type (e.g. 6 = purchase) with its data.
     */
    public static final class Event {
        private final String eventName;
        private final int eventType;
        private String name;
        private String currency;
        private double price;

        public Event(String eventName) {
            this.eventName = eventName;
            this.eventType = 0;
        }

        public Event(int standardEventType) {
            this.eventName = null;
            this.eventType = standardEventType;
        }

        public Event setName(String name) {
            this.name = name;
            return this;
        }

        public Event setCurrency(String currency) {
            this.currency = currency;
            return this;
        }

        public Event setPrice(double price) {
            this.price = price;
            return this;
        }

        @Override
        public String toString() {
            return (eventName != null ? eventName : "type " + eventType) + " name=" + name + " price=" + price + " currency=" + currency;
        }
    }
}
