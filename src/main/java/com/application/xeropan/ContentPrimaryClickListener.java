package com.application.xeropan;

import android.view.View;

/**
 * Routes each click, with its view, to ContentActivity.onContentPrimaryClick.
 */
public final class ContentPrimaryClickListener implements View.OnClickListener {
    private final ContentActivity activity;

    public ContentPrimaryClickListener(ContentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.onContentPrimaryClick(view);
    }
}
