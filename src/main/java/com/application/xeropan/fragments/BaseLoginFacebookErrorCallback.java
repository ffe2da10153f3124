/*
 * Relays Facebook login errors to the BaseLoginFragment given at construction by calling its
 * onFacebookError. No error details pass through, because onError takes none.
 */
package com.application.xeropan.fragments;

import com.application.xeropan.android.FacebookManager;

public final class BaseLoginFacebookErrorCallback implements FacebookManager.FacebookErrorCallback {

    private final BaseLoginFragment baseLoginFragment;

    public BaseLoginFacebookErrorCallback(BaseLoginFragment baseLoginFragment) {
        this.baseLoginFragment = baseLoginFragment;
    }

    @Override
    public void onError() {
        this.baseLoginFragment.onFacebookError();
    }
}
