package com.application.xeropan.game;

import com.application.xeropan.interfaces.ClassroomRetryCallback;

/**
 * Every retry request replays the same flag captured at construction, so repeated retries all pass
 * that one value.
 */
public final class ClassroomRetryFlagCallback implements ClassroomRetryCallback {
    private final GameActivity.ClassroomLookupCallback handler;
    private final boolean flag;

    public ClassroomRetryFlagCallback(GameActivity.ClassroomLookupCallback handler, boolean flag) {
        this.handler = handler;
        this.flag = flag;
    }

    @Override
    public final void onRetryRequest() {
        this.handler.onRetryFlag(this.flag);
    }
}
