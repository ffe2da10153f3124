package com.application.xeropan.models.content;

import com.application.xeropan.models.tests.TestAssetDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * Everything a content page shows: its text blocks and its media. Positions run from 0 to
 * getAllContentsSize() - 1 over both lists together.
 */
public class ContentsVM {
    private final List<ContentTextModel> contents;
    private final List<ContentAssetModel> assets;

    /**
     * Null lists count as empty.
     */
    public ContentsVM(List<ContentTextModel> contents, List<TestAssetDTO> assets) {
        this.contents = contents != null ? contents : new ArrayList<ContentTextModel>();
        this.assets = new ArrayList<>();
        if (assets != null) {
            for (TestAssetDTO asset : assets) {
                this.assets.add(new ContentAssetModel(asset));
            }
        }
    }

    public List<ContentTextModel> getContents() {
        return contents;
    }

    public List<ContentAssetModel> getAssets() {
        return assets;
    }

    public int getAllContentsSize() {
        return contents.size() + assets.size();
    }
}
