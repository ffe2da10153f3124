package com.application.xeropan.game;

public final class GameActivityPositionDoneCallback implements l.a.d_2 {
    private final GameActivity activity;
    private final int position;

    public GameActivityPositionDoneCallback(GameActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public final void onDone(Object obj) {
        // obj must be an l.a.b.f_2 or the cast throws. The result goes to onPositionLoaded.
        this.activity.onPositionLoaded(this.position, (l.a.b.f_2) obj);
    }
}
