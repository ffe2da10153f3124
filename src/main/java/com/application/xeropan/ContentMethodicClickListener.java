/*
 * Holds one ContentActivity, fixed at construction, and forwards each click on a view it is
 * attached to into that activity's onMethodicClick handler.
 */
package com.application.xeropan;

import android.view.View;

/**
 * Routes each click, with its view, to ContentActivity.onMethodicClick.
 */
public final class ContentMethodicClickListener implements View.OnClickListener {
    private final ContentActivity activity;

    public ContentMethodicClickListener(ContentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.onMethodicClick(view);
    }
}
