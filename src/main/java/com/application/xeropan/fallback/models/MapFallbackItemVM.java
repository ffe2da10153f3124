/*
 * Pairs one island's fixed display data with state that changes. The id, the picture resource and
 * the level-name resource are set once in the constructor. The available and current flags and the
 * server's MapIslandDTO are filled in later through setters. Until those setters are called, both
 * flags are false and mapIsland is null.
 */
package com.application.xeropan.fallback.models;

import com.application.xeropan.models.dto.MapIslandDTO;

/**
 * One row of the level list: a fixed island (id, picture, level code) together with its state
 * from the server's map.
 */
public class MapFallbackItemVM {

    private final int islandId;
    private final int imageResourceId;
    private final int stringResourceId;
    /**
     * Written through setIsAvailable, whose name differs from the getter isAvailable.
     */
    private boolean available;
    private boolean current;
    private MapIslandDTO mapIsland;

    public MapFallbackItemVM(int islandId, int imageResourceId, int stringResourceId) {
        this.islandId = islandId;
        this.imageResourceId = imageResourceId;
        this.stringResourceId = stringResourceId;
    }

    public int getIslandId() {
        return islandId;
    }

    public int getImageResourceId() {
        return imageResourceId;
    }

    public int getStringResourceId() {
        return stringResourceId;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setIsAvailable(boolean available) {
        this.available = available;
    }

    public boolean isCurrent() {
        return current;
    }

    public void setCurrent(boolean current) {
        this.current = current;
    }

    /**
     * The island is only stored here; this class offers no getter for it.
     */
    public void setMapIsland(MapIslandDTO mapIsland) {
        this.mapIsland = mapIsland;
    }
}
