/*
 * Binds one ContentActivity at construction and, whenever a view it is set on is clicked, calls
 * that activity's onGrammarClick with the clicked view.
 */
package com.application.xeropan;

import android.view.View;

/**
 * Routes each click, with its view, to ContentActivity.onGrammarClick.
 */
public final class ContentGrammarClickListener implements View.OnClickListener {
    private final ContentActivity activity;

    public ContentGrammarClickListener(ContentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.onGrammarClick(view);
    }
}
