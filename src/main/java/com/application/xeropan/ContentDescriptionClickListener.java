/*
 * Adapter holding one ContentActivity, fixed at construction, that turns a view's click into an
 * onDescriptionClick call on it; the clicked view is passed through unchanged.
 */
package com.application.xeropan;

import android.view.View;

/**
 * Sends every click, with its view, to ContentActivity.onDescriptionClick.
 */
public final class ContentDescriptionClickListener implements View.OnClickListener {
    private final ContentActivity activity;

    public ContentDescriptionClickListener(ContentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.onDescriptionClick(view);
    }
}
