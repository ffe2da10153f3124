/*
 * Adapts AnimationHelper's animation-end event to SettingsActivity, calling its
 * onAnimationFinished each time the helper reports that an animation has ended.
 */
package com.application.xeropan;

import com.application.xeropan.utils.AnimationHelper;

public final class SettingsAnimationEndListener implements AnimationHelper.OnAnimationEndListener {
    private final SettingsActivity activity;

    public SettingsAnimationEndListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAnimationEnd() {
        this.activity.onAnimationFinished();
    }
}
