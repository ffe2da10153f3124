package com.application.xeropan.models.dto;

/**
 * Body of the island opening request: the island to open.
 */
public class OpenIslandDTO {
    private int islandId;

    public OpenIslandDTO(int islandId) {
        this.islandId = islandId;
    }
}
