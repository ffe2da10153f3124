package com.application.xeropan.game;

import com.application.xeropan.utils.UXDialogManager;

import java.util.List;

/**
 * Same as GameActivityPositionDialogNextCallback except that the position and list go to
 * onBackToCurrentIslandChosen.
 */
public final class GameActivityPositionDialogNextCallbackAlt implements UXDialogManager.DialogWithCheckBoxHandler.DialogNextCallback {
    private final GameActivity activity;
    private final int position;

    public GameActivityPositionDialogNextCallbackAlt(GameActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public final void onNext(List list) {
        this.activity.onBackToCurrentIslandChosen(this.position, list);
    }
}
