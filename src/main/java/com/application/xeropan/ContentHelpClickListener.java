/*
 * Keeps the ContentActivity passed in and forwards each click it receives to that activity.
 */
package com.application.xeropan;

import android.view.View;

/**
 * Sends every click, with its view, to ContentActivity.onHelpClick.
 */
public final class ContentHelpClickListener implements View.OnClickListener {
    private final ContentActivity activity;

    public ContentHelpClickListener(ContentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Android calls this on the main thread for ordinary view clicks.
        this.activity.onHelpClick(view);
    }
}
