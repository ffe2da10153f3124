package com.application.xeropan.game;

import com.application.xeropan.utils.UXDialogManager;

import java.util.List;

/**
 * Pairs the level fixed at construction with the list the dialog returns and forwards both to
 * onLevelUpWithoutMonsterConfirmed.
 */
public final class GameActivityLevelUpWithoutMonsterConfirmedCallback implements UXDialogManager.DialogWithCheckBoxHandler.DialogNextCallback {
    private final GameActivity activity;
    private final int level;

    public GameActivityLevelUpWithoutMonsterConfirmedCallback(GameActivity activity, int level) {
        this.activity = activity;
        this.level = level;
    }

    @Override
    public final void onNext(List list) {
        this.activity.onLevelUpWithoutMonsterConfirmed(this.level, list);
    }
}
