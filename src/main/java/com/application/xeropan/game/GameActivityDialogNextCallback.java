package com.application.xeropan.game;

import com.application.xeropan.utils.UXDialogManager;

import java.util.List;

/**
 * Pairs the position fixed at construction with the list the dialog returns and forwards both to
 * onLevelUpWithoutMonsterConfirmed.
 */
public final class GameActivityDialogNextCallback implements UXDialogManager.DialogWithCheckBoxHandler.DialogNextCallback {
    private final GameActivity activity;
    private final int position;

    public GameActivityDialogNextCallback(GameActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public final void onNext(List list) {
        this.activity.onLevelUpWithoutMonsterConfirmed(this.position, list);
    }
}
