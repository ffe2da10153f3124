/*
 * Adapts AnimationHelper's animation-end notification to ContentActivity, so when an animation
 * ends, onAnimationFinished runs on the activity held since construction.
 */
package com.application.xeropan;

import com.application.xeropan.utils.AnimationHelper;

public final class ContentAnimationEndListener implements AnimationHelper.OnAnimationEndListener {
    private final ContentActivity activity;

    public ContentAnimationEndListener(ContentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAnimationEnd() {
        this.activity.onAnimationFinished();
    }
}
