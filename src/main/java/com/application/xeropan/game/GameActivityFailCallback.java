package com.application.xeropan.game;

public final class GameActivityFailCallback implements l.a.e_2 {
    private final GameActivity$1 handler;

    public GameActivityFailCallback(GameActivity$1 handler) {
        this.handler = handler;
    }

    @Override
    public final void onFail(Object obj) {
        // obj is cast to String, and any other type throws ClassCastException.
        this.handler.showError((String) obj);
    }
}
