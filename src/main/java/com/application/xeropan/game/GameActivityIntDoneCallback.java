package com.application.xeropan.game;

public final class GameActivityIntDoneCallback implements l.a.d_2 {
    private final GameActivity activity;
    private final int position;

    public GameActivityIntDoneCallback(GameActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public final void onDone(Object obj) {
        // obj must be an l.a.b.f_2 or the cast throws. It is forwarded with the stored position.
        this.activity.onPositionDone(this.position, (l.a.b.f_2) obj);
    }
}
