/*
 * Passes a resolved user promise to the user profile handler's onUserDone together with the
 * OnNameChangedCallback captured at construction.
 */
package com.application.xeropan.game;

import com.application.xeropan.interfaces.OnNameChangedCallback;
import com.application.xeropan.models.dto.UserDTO;

import org.jdeferred.DoneCallback;

public final class GameActivityUserDoneCallback implements DoneCallback {
    private final GameActivity.UserProfileHandler handler;
    private final OnNameChangedCallback onNameChangedCallback;

    public GameActivityUserDoneCallback(GameActivity.UserProfileHandler handler, OnNameChangedCallback onNameChangedCallback) {
        this.handler = handler;
        this.onNameChangedCallback = onNameChangedCallback;
    }

    @Override
    public final void onDone(Object obj) {
        // The resolved value is cast to UserDTO, so a promise resolving to any other type throws
        // ClassCastException.
        this.handler.onUserDone(this.onNameChangedCallback, (UserDTO) obj);
    }
}
