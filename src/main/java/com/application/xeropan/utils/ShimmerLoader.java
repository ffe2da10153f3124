package com.application.xeropan.utils;

import android.view.View;

import com.facebook.shimmer.ShimmerFrameLayout;

/**
 * Drives a shimmer placeholder while a list loads: startLoading shows the shimmer and lets the
 * screen put in placeholder rows (onLoading); stopLoading hides it and lets the screen clear them
 * (onLoaded).
 */
public abstract class ShimmerLoader {

    private final ShimmerFrameLayout shimmerLayout;

    public ShimmerLoader(ShimmerFrameLayout shimmerLayout) {
        this.shimmerLayout = shimmerLayout;
    }

    protected abstract void onLoading();

    protected abstract void onLoaded();

    public void startLoading() {
        if (shimmerLayout != null) {
            shimmerLayout.setVisibility(View.VISIBLE);
            shimmerLayout.startShimmer();
        }
        onLoading();
    }

    public void stopLoading() {
        if (shimmerLayout != null) {
            shimmerLayout.stopShimmer();
            shimmerLayout.setVisibility(View.GONE);
        }
        onLoaded();
    }
}
