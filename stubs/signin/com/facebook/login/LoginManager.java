/*
 * Stand-in for Facebook Login (com.facebook.login.LoginManager of the Facebook SDK), which no
 * package registry reachable here serves. It opens no Facebook screen: a login signs in the one
 * local account at once and reports it, on the main thread, to the callback registered last, as
 * the SDK does after its login screen closes. The server login that follows then runs against the
 * app's API with this account's token.
 */
package com.facebook.login;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.HashSet;

public class LoginManager {

    /**
     * The one local account: its token, the app id it was issued for and its Facebook user id.
     */
    public static final String LOCAL_ACCOUNT_TOKEN = "local-facebook-access-token";
    public static final String LOCAL_ACCOUNT_APPLICATION_ID = "local-facebook-app";
    public static final String LOCAL_ACCOUNT_USER_ID = "100000000000001";

    private static LoginManager instance;

    private FacebookCallback<LoginResult> callback;

    LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void unregisterCallback(CallbackManager callbackManager) {
        this.callback = null;
    }

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        final AccessToken token = new AccessToken(LOCAL_ACCOUNT_TOKEN, LOCAL_ACCOUNT_APPLICATION_ID, LOCAL_ACCOUNT_USER_ID);
        final LoginResult result = new LoginResult(token,
                permissions != null ? new HashSet<>(permissions) : new HashSet<String>());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AccessToken.setCurrentAccessToken(token);
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
