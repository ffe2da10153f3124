/*
 * Stand-in for Google Sign-In (com.google.android.gms.auth.api.Auth of Play services auth), which
 * no package registry reachable here serves. It keeps the names the app calls: the sign-in
 * service to build a GoogleApiClient with, and the GoogleSignInApi entry point.
 */
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Api;

public final class Auth {

    public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API = new Api<>("Auth.GOOGLE_SIGN_IN_API");

    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi.StandIn();

    private Auth() {
    }
}
