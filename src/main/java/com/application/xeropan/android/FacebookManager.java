package com.application.xeropan.android;

import android.content.Intent;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

/**
 * Runs a Facebook login for a fragment. A successful login hands the access token to the session
 * callback; a cancelled or failed one calls the error callback. The hosting fragment must pass its
 * activity results to onActivityResult.
 */
public class FacebookManager {

    /**
     * Called when the Facebook login is cancelled or fails.
     */
    public interface FacebookErrorCallback {
        void onError();
    }

    private final CallbackManager callbackManager;

    public FacebookManager() {
        callbackManager = CallbackManager.Factory.create();
    }

    /**
     * Logs out any earlier Facebook session first, so the login always asks for the account anew.
     */
    public void login(Fragment fragment, final FacebookSessionCallback sessionCallback, final FacebookErrorCallback errorCallback) {
        LoginManager.getInstance().logOut();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                AccessToken accessToken = loginResult.getAccessToken();
                if (sessionCallback != null) {
                    sessionCallback.runWithAccessToken(accessToken);
                }
            }

            @Override
            public void onCancel() {
                Log.d("FACEBOOK LOGIN", "cancelled");
                if (errorCallback != null) {
                    errorCallback.onError();
                }
            }

            @Override
            public void onError(FacebookException error) {
                Log.d("FACEBOOK LOGIN", "error: " + error.getMessage());
                if (errorCallback != null) {
                    errorCallback.onError();
                }
            }
        });
        LoginManager.getInstance().logInWithReadPermissions(fragment, Arrays.asList("public_profile", "email"));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
