/*
 * Describes one lesson media file by URL and type. It is built locally with the constructor or
 * filled in by deserialization.
 */
package com.application.xeropan.models.dto;

import com.application.xeropan.models.enums.AssetType;

import java.io.Serializable;

/**
 * A media file (audio, image, video) of a lesson, by URL.
 */
public class AssetDTO implements Serializable {
    private int id;
    private String url;
    private AssetType assetType;

    /**
     * The constructor does not take an id, so id stays 0 until setId is called.
     */
    public AssetDTO(String url, AssetType assetType) {
        this.url = url;
        this.assetType = assetType;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public AssetType getAssetType() {
        return assetType;
    }
}
