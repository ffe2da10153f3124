/*
 * Lets a check-box dialog, whose next callback supplies only a list, report back to the game
 * activity together with the level known when the dialog was built.
 */
package com.application.xeropan.game;

import com.application.xeropan.utils.UXDialogManager;

import java.util.List;

/**
 * Same as GameActivityNotEnoughStarsGetProChosenCallback except that the level and list go to
 * onBackToCurrentIslandChosen.
 */
public final class GameActivityBackToCurrentIslandChosenCallback implements UXDialogManager.DialogWithCheckBoxHandler.DialogNextCallback {
    private final GameActivity activity;
    private final int level;

    public GameActivityBackToCurrentIslandChosenCallback(GameActivity activity, int level) {
        this.activity = activity;
        this.level = level;
    }

    @Override
    public final void onNext(List list) {
        // The list goes on to the activity unchanged, as the dialog gave it.
        this.activity.onBackToCurrentIslandChosen(this.level, list);
    }
}
