/*
 * Stand-in for the Google Sign-In screen of Play services auth
 * (com.google.android.gms.auth.api.signin.internal.SignInHubActivity), which no package registry
 * reachable here serves. It shows nothing: it answers RESULT_OK with the one local account
 * (GoogleSignInAccount.LOCAL) and closes, so the app's server login runs with that account.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public class SignInHubActivity extends Activity {

    private static final String EXTRA_ID = "googleSignInAccount.id";
    private static final String EXTRA_ID_TOKEN = "googleSignInAccount.idToken";
    private static final String EXTRA_EMAIL = "googleSignInAccount.email";
    private static final String EXTRA_DISPLAY_NAME = "googleSignInAccount.displayName";
    private static final String EXTRA_GIVEN_NAME = "googleSignInAccount.givenName";
    private static final String EXTRA_FAMILY_NAME = "googleSignInAccount.familyName";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, writeAccount(GoogleSignInAccount.LOCAL));
        finish();
    }

    /**
     * The answer this screen gives for the account.
     */
    public static Intent writeAccount(GoogleSignInAccount account) {
        Intent data = new Intent();
        data.putExtra(EXTRA_ID, account.getId());
        data.putExtra(EXTRA_ID_TOKEN, account.getIdToken());
        data.putExtra(EXTRA_EMAIL, account.getEmail());
        data.putExtra(EXTRA_DISPLAY_NAME, account.getDisplayName());
        data.putExtra(EXTRA_GIVEN_NAME, account.getGivenName());
        data.putExtra(EXTRA_FAMILY_NAME, account.getFamilyName());
        return data;
    }

    /**
     * The account in an answer of this screen, or null for no answer (cancelled).
     */
    public static GoogleSignInAccount readAccount(Intent data) {
        if (data == null || data.getStringExtra(EXTRA_ID) == null) {
            return null;
        }
        return new GoogleSignInAccount(data.getStringExtra(EXTRA_ID), data.getStringExtra(EXTRA_ID_TOKEN),
                data.getStringExtra(EXTRA_EMAIL), data.getStringExtra(EXTRA_DISPLAY_NAME),
                data.getStringExtra(EXTRA_GIVEN_NAME), data.getStringExtra(EXTRA_FAMILY_NAME));
    }
}
