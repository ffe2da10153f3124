/*
 * Immutable holder of four resource ids for one island: a colour plus background, content and
 * footer illustrations. The ids are stored and returned unchanged, with no check that they exist.
 */
package com.application.xeropan.utils;

/**
 * The colour and the illustration layers of one island (resource ids). UiUtils.getIslandResById
 * makes them.
 */
public class IslandRes {

    private final int primaryColorRes;
    private final int illustrationBackgroundRes;
    private final int illustrationContentRes;
    private final int illustrationFooterRes;

    /**
     * Argument order matters: all four are ints, so swapped ids still compile but show the wrong
     * resources.
     */
    public IslandRes(int primaryColorRes, int illustrationBackgroundRes, int illustrationContentRes, int illustrationFooterRes) {
        this.primaryColorRes = primaryColorRes;
        this.illustrationBackgroundRes = illustrationBackgroundRes;
        this.illustrationContentRes = illustrationContentRes;
        this.illustrationFooterRes = illustrationFooterRes;
    }

    public int getPrimaryColorRes() {
        return primaryColorRes;
    }

    public int getIllustrationBackgroundRes() {
        return illustrationBackgroundRes;
    }

    public int getIllustrationContentRes() {
        return illustrationContentRes;
    }

    public int getIllustrationFooterRes() {
        return illustrationFooterRes;
    }
}
