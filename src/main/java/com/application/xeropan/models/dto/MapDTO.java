package com.application.xeropan.models.dto;

import java.util.List;

/**
 * The level map: every island, in island id order.
 */
public class MapDTO {
    private List<MapIslandDTO> islands;

    public List<MapIslandDTO> getIslands() {
        return islands;
    }

    /**
     * The island with the given name ("island_3"), or null.
     */
    public MapIslandDTO findMapIsland(String name) {
        if (islands == null || name == null) {
            return null;
        }
        for (MapIslandDTO island : islands) {
            if (name.equals(island.getName())) {
                return island;
            }
        }
        return null;
    }
}
