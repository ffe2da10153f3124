/*
 * Hands the AccessToken from a Facebook session to handleFacebookAccessToken on the
 * BaseLoginFragment captured at construction. The token is passed through unchanged, so a null
 * token arrives as null.
 */
package com.application.xeropan.fragments;

import com.application.xeropan.android.FacebookSessionCallback;
import com.facebook.AccessToken;

public final class BaseLoginFacebookSessionCallback implements FacebookSessionCallback {

    private final BaseLoginFragment baseLoginFragment;

    public BaseLoginFacebookSessionCallback(BaseLoginFragment baseLoginFragment) {
        this.baseLoginFragment = baseLoginFragment;
    }

    @Override
    public void runWithAccessToken(AccessToken accessToken) {
        this.baseLoginFragment.handleFacebookAccessToken(accessToken);
    }
}
