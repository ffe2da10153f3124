package com.application.xeropan.models.tests;

import com.application.xeropan.models.enums.AssetType;

import java.io.Serializable;

/**
 * A media item of a test or content page: its URL (or video id), type and position on the page.
 */
public class TestAssetDTO implements Serializable {
    private int id;
    private String url;
    private AssetType assetType;
    private int position;

    public TestAssetDTO(String url) {
        this.url = url;
    }

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public AssetType getAssetType() {
        return assetType;
    }

    public int getPosition() {
        return position;
    }
}
