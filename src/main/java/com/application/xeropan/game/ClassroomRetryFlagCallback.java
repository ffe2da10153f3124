package com.application.xeropan.game;

import com.application.xeropan.interfaces.ClassroomRetryCallback;

/**
 * Every retry request replays the same flag captured at construction, so repeated retries all pass
 * that one value.
 */
public final class ClassroomRetryFlagCallback implements ClassroomRetryCallback {
    private final GameActivity$22 handler;
    private final boolean flag;

    public ClassroomRetryFlagCallback(GameActivity$22 handler, boolean flag) {
        this.handler = handler;
        this.flag = flag;
    }

    @Override
    public final void onRetryRequest() {
        this.handler.onRetryFlag(this.flag);
    }
}
