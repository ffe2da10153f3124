package com.application.xeropan.game;

import com.application.xeropan.interfaces.ClassroomRetryCallback;

/**
 * Every retry request replays the same fromInvitation flag captured at construction, so repeated retries all pass
 * that one value.
 */
public final class ClassroomRetryFlagCallback implements ClassroomRetryCallback {
    private final GameActivity.ClassroomLookupCallback handler;
    private final boolean fromInvitation;

    public ClassroomRetryFlagCallback(GameActivity.ClassroomLookupCallback handler, boolean fromInvitation) {
        this.handler = handler;
        this.fromInvitation = fromInvitation;
    }

    @Override
    public final void onRetryRequest() {
        this.handler.retryClassroomJoin(this.fromInvitation);
    }
}
