/*
 * Adapts the dialog's next callback to the game activity: onNext supplies only the dialog's list,
 * so the level is fixed at construction and both reach the activity together.
 */
package com.application.xeropan.game;

import com.application.xeropan.utils.UXDialogManager;

import java.util.List;

/**
 * Same shape as GameActivityLevelUpWithoutMonsterConfirmedCallback, but the level and list go to
 * onNotEnoughStarsGetProChosen instead.
 */
public final class GameActivityNotEnoughStarsGetProChosenCallback implements UXDialogManager.DialogWithCheckBoxHandler.DialogNextCallback {
    private final GameActivity activity;
    private final int level;

    public GameActivityNotEnoughStarsGetProChosenCallback(GameActivity activity, int level) {
        this.activity = activity;
        this.level = level;
    }

    @Override
    public final void onNext(List list) {
        // The list is passed through unchanged.
        this.activity.onNotEnoughStarsGetProChosen(this.level, list);
    }
}
