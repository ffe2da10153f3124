/*
 * Adapter that keeps one ContentActivity from construction and forwards view clicks to it; the
 * activity stays referenced as long as a view keeps this listener.
 */
package com.application.xeropan;

import android.view.View;

/**
 * Sends every click, with its view, to ContentActivity.onBackClick.
 */
public final class ContentBackClickListener implements View.OnClickListener {
    private final ContentActivity activity;

    public ContentBackClickListener(ContentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.onBackClick(view);
    }
}
