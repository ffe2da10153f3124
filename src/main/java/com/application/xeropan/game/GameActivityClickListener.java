/*
 * Routes every click on the views it is attached to into GameActivity.onViewClick, passing the
 * clicked view along unchanged.
 */
package com.application.xeropan.game;

import android.view.View;

public final class GameActivityClickListener implements View.OnClickListener {
    private final GameActivity activity;

    public GameActivityClickListener(GameActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.onViewClick(view);
    }
}
