package com.application.xeropan.classroom.model;

import com.application.xeropan.core.event.Event;

/**
 * Posted when the student joined or left a class. A join carries the class (for the info bar)
 * and reloads the island at once; showOnboarding is true while the class onboarding is still to
 * come, so the info bar waits. A leave may ask for the island to be reloaded on its next start.
 */
public class ClassRoomJoinOrLeaveEvent extends Event {
    private final boolean join;
    private final ClassRoom classRoom;
    private final boolean showOnboarding;
    private final boolean hasToRefreshIslandOnNextStart;
    private final boolean hasToRefreshIslandImmediately;

    public ClassRoomJoinOrLeaveEvent(boolean join, boolean hasToRefreshIslandOnNextStart) {
        this.join = join;
        this.classRoom = null;
        this.showOnboarding = false;
        this.hasToRefreshIslandOnNextStart = hasToRefreshIslandOnNextStart;
        this.hasToRefreshIslandImmediately = false;
    }

    public ClassRoomJoinOrLeaveEvent(boolean join, ClassRoom classRoom, boolean showOnboarding) {
        this.join = join;
        this.classRoom = classRoom;
        this.showOnboarding = showOnboarding;
        this.hasToRefreshIslandOnNextStart = false;
        this.hasToRefreshIslandImmediately = true;
    }

    public boolean isJoin() {
        return join;
    }

    public ClassRoom getClassRoom() {
        return classRoom;
    }

    public boolean isShowOnboarding() {
        return showOnboarding;
    }

    public boolean isHasToRefreshIslandOnNextStart() {
        return hasToRefreshIslandOnNextStart;
    }

    public boolean isHasToRefreshIslandImmediately() {
        return hasToRefreshIslandImmediately;
    }
}
