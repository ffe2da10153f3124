package com.application.xeropan.android;

import com.facebook.AccessToken;

/**
 * Receives the Facebook access token once a Facebook login has succeeded.
 */
public interface FacebookSessionCallback {

    void runWithAccessToken(AccessToken accessToken);
}
