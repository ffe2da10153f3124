package com.application.xeropan.core.event;

/**
 * The billing service is connected and the shop can sell; onIsland tells whether the shop was
 * opened from the island.
 */
public class ShopReadyAndConnectedEvent extends Event {

    private final boolean onIsland;

    public ShopReadyAndConnectedEvent(boolean onIsland) {
        this.onIsland = onIsland;
    }

    public boolean isOnIsland() {
        return onIsland;
    }
}
