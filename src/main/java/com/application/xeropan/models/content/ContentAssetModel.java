package com.application.xeropan.models.content;

import com.application.xeropan.models.enums.AssetType;
import com.application.xeropan.models.tests.TestAssetDTO;

/**
 * A media item (image, audio, video) shown on a content page, read from the lesson's asset.
 */
public class ContentAssetModel {
    private final TestAssetDTO asset;

    public ContentAssetModel(TestAssetDTO asset) {
        this.asset = asset;
    }

    public int getId() {
        return asset.getId();
    }

    public String getUrl() {
        return asset.getUrl();
    }

    public AssetType getAssetType() {
        return asset.getAssetType();
    }

    public int getPosition() {
        return asset.getPosition();
    }
}
