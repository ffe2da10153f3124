/*
 * Stand-in for Google Sign-In (com.google.android.gms.auth.api.signin.GoogleSignInResult of Play
 * services auth), which no package registry reachable here serves. A result succeeded when it
 * carries an account.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInResult {

    private final GoogleSignInAccount signInAccount;

    public GoogleSignInResult(GoogleSignInAccount signInAccount) {
        this.signInAccount = signInAccount;
    }

    public boolean isSuccess() {
        return signInAccount != null;
    }

    public GoogleSignInAccount getSignInAccount() {
        return signInAccount;
    }
}
