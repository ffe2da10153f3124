package com.application.xeropan.core.event;

/**
 * The user's PRO status changed (a purchase was verified by the server).
 */
public class ProSubscriptionEvent extends Event {

    private final boolean userPro;

    public ProSubscriptionEvent(boolean userPro) {
        this.userPro = userPro;
    }

    public boolean isUserPro() {
        return userPro;
    }
}
