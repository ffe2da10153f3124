/*
 * Lets PulseLoadingView report that its loading display has finished, forwarding each onDone call
 * to ContentActivity.onLoadingDone on the captured activity.
 */
package com.application.xeropan;

import com.application.xeropan.views.PulseLoadingView;

public final class ContentLoadingDoneCallback implements PulseLoadingView.DoneCallback {
    private final ContentActivity activity;

    public ContentLoadingDoneCallback(ContentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDone() {
        this.activity.onLoadingDone();
    }
}
