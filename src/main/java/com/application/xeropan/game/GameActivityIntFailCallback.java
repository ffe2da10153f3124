package com.application.xeropan.game;

public final class GameActivityIntFailCallback implements l.a.e_2 {
    private final GameActivity activity;
    private final int position;

    public GameActivityIntFailCallback(GameActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public final void onFail(Object obj) {
        // obj must be an l.a.b.h_2 or the cast throws. It is forwarded with the position fixed at
        // construction.
        this.activity.onPositionFail(this.position, (l.a.b.h_2) obj);
    }
}
