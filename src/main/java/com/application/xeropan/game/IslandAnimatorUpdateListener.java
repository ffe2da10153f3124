package com.application.xeropan.game;

import android.animation.ValueAnimator;

/**
 * Forwards every animation frame to the fragment's onTranslationUpdate, keeping a strong
 * reference to the fragment.
 */
public final class IslandAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private final IslandFragment fragment;

    public IslandAnimatorUpdateListener(IslandFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        this.fragment.onTranslationUpdate(valueAnimator);
    }
}
