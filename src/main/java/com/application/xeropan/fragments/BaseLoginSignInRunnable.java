/*
 * Defers a Google sign-in. Running it calls handleGoogleSignIn on the captured BaseLoginFragment
 * with the GoogleSignInClient supplied at construction, on whatever thread executes the Runnable.
 */
package com.application.xeropan.fragments;

public final class BaseLoginSignInRunnable implements Runnable {

    private final BaseLoginFragment baseLoginFragment;
    private final com.google.android.gms.auth.api.signin.GoogleSignInClient signInClient;

    public BaseLoginSignInRunnable(BaseLoginFragment baseLoginFragment, com.google.android.gms.auth.api.signin.GoogleSignInClient signInClient) {
        this.baseLoginFragment = baseLoginFragment;
        this.signInClient = signInClient;
    }

    @Override
    public void run() {
        this.baseLoginFragment.handleGoogleSignIn(this.signInClient);
    }
}
