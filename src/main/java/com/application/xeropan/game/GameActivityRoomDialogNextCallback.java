/*
 * Connects the Next action of a checkbox dialog to GameActivity for one classroom chosen at
 * construction.
 */
package com.application.xeropan.game;

import com.application.xeropan.classroom.model.ClassRoom;
import com.application.xeropan.utils.UXDialogManager;

import java.util.List;

public final class GameActivityRoomDialogNextCallback implements UXDialogManager.DialogWithCheckBoxHandler.DialogNextCallback {
    private final GameActivity activity;
    private final ClassRoom classRoom;

    public GameActivityRoomDialogNextCallback(GameActivity activity, ClassRoom classRoom) {
        this.activity = activity;
        this.classRoom = classRoom;
    }

    @Override
    public final void onNext(List list) {
        // The dialog's raw List is passed on untyped and paired with the captured classroom, so
        // onClassRoomDialogNext knows which room the selection belongs to.
        this.activity.onClassRoomDialogNext(this.classRoom, list);
    }
}
