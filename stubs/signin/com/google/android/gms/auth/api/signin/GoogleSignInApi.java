/*
 * Stand-in for Google Sign-In (com.google.android.gms.auth.api.signin.GoogleSignInApi of Play
 * services auth), which no package registry reachable here serves. The sign-in intent opens the
 * stand-in sign-in screen (internal.SignInHubActivity), which returns the one local account at
 * once; getSignInResultFromIntent reads that answer back.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.common.api.GoogleApiClient;

public interface GoogleSignInApi {

    Intent getSignInIntent(GoogleApiClient client);

    GoogleSignInResult getSignInResultFromIntent(Intent data);

    /**
     * The only implementation, handed out as Auth.GoogleSignInApi.
     */
    final class StandIn implements GoogleSignInApi {

        @Override
        public Intent getSignInIntent(GoogleApiClient client) {
            return new Intent(client.getContext(), SignInHubActivity.class);
        }

        @Override
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            return new GoogleSignInResult(SignInHubActivity.readAccount(data));
        }
    }
}
