package com.application.xeropan.core.event;

/**
 * The free users' lesson timer was tapped. place is where it was shown; label names it for
 * analytics.
 */
public class TimerClickEvent extends Event {

    public enum Place {
        ISLAND,
        LESSON
    }

    private final Place place;
    private final String label;

    public TimerClickEvent(Place place, String label) {
        this.place = place;
        this.label = label;
    }

    public Place getPlace() {
        return place;
    }

    public String getLabel() {
        return label;
    }
}
