/*
 * Turns a retry request into a retry of one specific classroom: the ClassRoom captured at
 * construction goes to the join-request handler's onRetryRoom each time onRetryRequest fires.
 */
package com.application.xeropan.game;

import com.application.xeropan.classroom.model.ClassRoom;
import com.application.xeropan.interfaces.ClassroomRetryCallback;

public final class ClassroomRetryRoomCallback implements ClassroomRetryCallback {
    private final GameActivity.JoinRequestCallback handler;
    private final ClassRoom classRoom;

    public ClassroomRetryRoomCallback(GameActivity.JoinRequestCallback handler, ClassRoom classRoom) {
        this.handler = handler;
        this.classRoom = classRoom;
    }

    @Override
    public final void onRetryRequest() {
        this.handler.onRetryRoom(this.classRoom);
    }
}
