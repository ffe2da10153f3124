package com.application.xeropan.models.dto;

/**
 * An island on the level map: its name ("island_<id>"), whether it is open to the user and
 * whether the user has seen it.
 */
public class MapIslandDTO {
    private String name;
    private boolean available;
    private boolean seenBefore;

    public String getName() {
        return name;
    }

    public boolean isAvailable() {
        return available;
    }

    public boolean isSeenBefore() {
        return seenBefore;
    }
}
