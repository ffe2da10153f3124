package com.application.xeropan.game;

import com.application.xeropan.utils.UXDialogManager;

import java.util.List;

/**
 * Same shape as GameActivityDialogNextCallback, but the position and list go to onNotEnoughStarsGetProChosen
 * instead.
 */
public final class GameActivityPositionDialogNextCallback implements UXDialogManager.DialogWithCheckBoxHandler.DialogNextCallback {
    private final GameActivity activity;
    private final int position;

    public GameActivityPositionDialogNextCallback(GameActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public final void onNext(List list) {
        this.activity.onNotEnoughStarsGetProChosen(this.position, list);
    }
}
