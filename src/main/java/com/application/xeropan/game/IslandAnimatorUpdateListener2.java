package com.application.xeropan.game;

import android.animation.ValueAnimator;

import java.util.List;

/**
 * Forwards each animation frame, together with the held animators list, to
 * IslandFragment.updateViewsAlpha.
 */
public final class IslandAnimatorUpdateListener2 implements ValueAnimator.AnimatorUpdateListener {
    private final List animators;

    public IslandAnimatorUpdateListener2(List animators) {
        this.animators = animators;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        IslandFragment.updateViewsAlpha(this.animators, valueAnimator);
    }

}
