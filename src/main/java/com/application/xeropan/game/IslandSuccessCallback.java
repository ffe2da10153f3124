/*
 * Shared stateless success callback: the single instance calls IslandFragment.noOp on success, and
 * the private constructor keeps callers on that shared instance.
 */
package com.application.xeropan.game;

import com.application.xeropan.presentation.SimpleSuccessCallback;

public final class IslandSuccessCallback implements SimpleSuccessCallback {
    public static final IslandSuccessCallback instance = new IslandSuccessCallback();

    private IslandSuccessCallback() {
    }

    @Override
    public final void success() {
        IslandFragment.noOp();
    }
}
