package com.application.xeropan.fragments;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;
import android.util.Log;

import com.application.xeropan.R;
import com.application.xeropan.SplashActivity_;
import com.application.xeropan.android.FacebookManager;
import com.application.xeropan.core.XFragment;
import com.application.xeropan.models.DialogItemVM;
import com.application.xeropan.models.dto.UserDTO;
import com.application.xeropan.utils.GoogleApiManager;
import com.application.xeropan.utils.GoogleContactsManager;
import com.application.xeropan.utils.RunTask;
import com.application.xeropan.utils.SimplePopupHelper;
import com.application.xeropan.utils.UXDialogManager;
import com.facebook.AccessToken;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.Task;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Login engine shared by the onboarding and the embedded login panel. It signs in with Facebook
 * or Google, logs the account in on the server and hands the returned user to notifyLoggedIn,
 * which each screen implements. The `_` subclass injects the services and moves the annotated
 * methods onto background or main threads.
 */
@EFragment
public abstract class BaseLoginFragment extends XFragment {

    /**
     * The sign-in services an account can be logged in with. The name is sent to the server.
     */
    public enum Provider {
        FACEBOOK("facebook"),
        GOOGLE("google");

        private final String serverName;

        Provider(String serverName) {
            this.serverName = serverName;
        }

        public String getServerName() {
            return serverName;
        }
    }

    private static final String TAG = "BaseLogin";
    /**
     * Request codes of the Google sign-in screen and of the Play services error resolution, for
     * screens that do not choose their own.
     */
    private static final int GOOGLE_LOGIN_REQUEST_CODE = 9001;
    private static final int GOOGLE_REQUEST_CODE_RESOLVE_ERR = 9000;
    /**
     * Time in milliseconds between storing a switched account and restarting the app with it.
     */
    private static final int RESTART_DELAY = 500;

    @Bean
    GoogleApiManager googleApiManager;

    @Bean
    GoogleContactsManager googleContactsManager;

    @FragmentArg
    String visitorClassification;

    /**
     * When set, a visitor without an access token is logged in at once as a new user.
     */
    @FragmentArg
    boolean skipTutorial;

    /**
     * Level recommended by the placement test, 0 when no test was taken.
     */
    protected int recommendedLevel;

    protected GoogleApiClient mGoogleApiClient;
    protected GoogleSignInClient googleSignInClient;
    protected FacebookManager fbManager;

    private UXDialogManager linkCredentialDialog;
    private SimplePopupHelper loginPopupHelper;

    /**
     * Prepares both sign-in services. Runs after the views are bound, before the screen's own
     * initialisation.
     */
    @AfterViews
    void initBase() {
        fbManager = new FacebookManager();
        GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.google_server_client_id))
                .requestEmail()
                .build();
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addApi(Auth.GOOGLE_SIGN_IN_API, signInOptions)
                .build();
        googleSignInClient = GoogleSignIn.getClient(getActivity(), signInOptions);
        loginPopupHelper = new SimplePopupHelper();

        if (skipTutorial && app.getAccessToken() == null) {
            loginWithoutUser();
        }
    }

    protected int getGoogleLoginRequestCode() {
        return GOOGLE_LOGIN_REQUEST_CODE;
    }

    protected int getGoogleRequestCodeResolveErr() {
        return GOOGLE_REQUEST_CODE_RESOLVE_ERR;
    }

    /**
     * Receives a logged-in user, or null / an invalid user when the login failed. The base stores
     * a valid user and its token; screens override this to go on from the login.
     */
    @UiThread
    public void notifyLoggedIn(UserDTO user) {
        if (user != null && user.isValid()) {
            app.setAccessToken(user.getAccessToken());
            app.setUser(user);
            setLoginSettings(user);
        } else {
            hideXLoading();
        }
    }

    /**
     * Called when the server refused to log the account in; screens re-enable their login buttons
     * here. The popup offering the other provider is shown by the base.
     */
    @UiThread
    public void handleLinkCredentialError(String errorMessage) {
        hideXLoading();
    }

    /**
     * Called when the link credential popup is closed without choosing the other provider.
     */
    protected void onCloseLinkCredentialErrorPopup() {
    }

    //region Facebook

    /**
     * Prints the key hash of the app's signature, which the Facebook app settings must list.
     */
    public void showKeyHash() {
        if (getActivity() == null) {
            return;
        }
        try {
            PackageInfo info = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), PackageManager.GET_SIGNATURES);
            if (info.signatures != null) {
                for (Signature signature : info.signatures) {
                    MessageDigest md = MessageDigest.getInstance("SHA");
                    md.update(signature.toByteArray());
                    Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
                }
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            Log.d("KeyHash:", e.toString());
        }
    }

    @Background
    void logInWithFacebook() {
        fbManager.login(this, new BaseLoginFacebookSessionCallback(this), new BaseLoginFacebookErrorCallback(this));
    }

    void handleFacebookAccessToken(AccessToken accessToken) {
        app.getSettings().setFacebookToken(accessToken.getToken());
        loginWithProvider(Provider.FACEBOOK, accessToken.getToken(), null);
    }

    void onFacebookError() {
        notifyLoggedIn(null);
    }

    //endregion

    //region Google

    /**
     * Connects the Google client and opens the Google sign-in screen. The answer arrives in the
     * screen's onActivityResult with getGoogleLoginRequestCode().
     */
    @Background
    public void startConnect() {
        if (!mGoogleApiClient.isConnecting() && !mGoogleApiClient.isConnected()) {
            mGoogleApiClient.connect();
        }
        if (getActivity() != null) {
            getActivity().runOnUiThread(new BaseLoginSignInRunnable(this, googleSignInClient));
        }
    }

    /**
     * Signs out the previous Google account first, so the account chooser is shown every time.
     */
    void handleGoogleSignIn(GoogleSignInClient signInClient) {
        signInClient.signOut().addOnCompleteListener(new BaseLoginTaskCompleteListener(this));
    }

    void onTaskComplete(Task task) {
        if (isAdded()) {
            startActivityForResult(googleSignInClient.getSignInIntent(), getGoogleLoginRequestCode());
        }
    }

    protected void handleSignInResult(GoogleSignInResult result) {
        if (result != null && result.isSuccess() && result.getSignInAccount() != null) {
            GoogleSignInAccount account = result.getSignInAccount();
            loginWithProvider(Provider.GOOGLE, account.getIdToken(), account);
        } else {
            notifyLoggedIn(null);
        }
    }

    //endregion

    //region Server login

    /**
     * Logs the signed-in account in on the server with the consent flags saved in the settings.
     * A user other than the one already on this device makes the app restart with the new one.
     */
    private void loginWithProvider(final Provider provider, final String token, GoogleSignInAccount account) {
        String email = account != null ? account.getEmail() : null;
        String givenName = account != null ? account.getGivenName() : null;
        String familyName = account != null ? account.getFamilyName() : null;
        webServerService.login(email, provider.getServerName(), givenName, familyName, app.getAppLocale(), token,
                app.getSettings().getUserOptionInMarketing(), app.getSettings().getUserOptionInSystem(), false,
                app.getSettings().getUserOptionInMarketing(), app.getSettings().getInvitationCode(),
                app.getSettings().getGcmToken(), null, new Callback<UserDTO>() {
                    @Override
                    public void success(UserDTO user, Response response) {
                        if (!isAdded()) {
                            return;
                        }
                        if (user != null && user.isValid()) {
                            UserDTO currentUser = app.getCurrentUser();
                            if (currentUser != null && currentUser.getId() != 0 && currentUser.getId() != user.getId()) {
                                notifyLoggedInAndRestartApp(user);
                            } else {
                                notifyLoggedIn(user);
                            }
                        } else if (user != null && user.getErrorMessage() != null) {
                            handleLinkCredentialError(user.getErrorMessage());
                            showLinkCredentialErrorPopup(provider, user.getErrorMessage());
                        } else {
                            notifyLoggedIn(user);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Log.d(TAG, "login failed: " + (error != null ? error.getMessage() : ""));
                        if (isAdded()) {
                            notifyLoggedIn(null);
                        }
                    }
                });
    }

    /**
     * Logs this device in as a new user without any sign-in service.
     */
    @Background
    void loginWithoutUser() {
        webServerService.loginWithoutProvider(app.getAndroidId(), app.getSettings().getGcmToken(),
                getXActivity() != null ? getXActivity().getDeviceName() : null, app.getCurrentLocale(),
                app.getSettings().getChosenGoal(), app.getSettings().getChosenLevel(),
                app.getSettings().getUserOptionInSystem(), app.getSettings().getUserOptionInMarketing(),
                app.getSettings().getInvitationCode(), new Callback<UserDTO>() {
                    @Override
                    public void success(UserDTO user, Response response) {
                        if (isAdded()) {
                            notifyLoggedIn(user);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        if (isAdded()) {
                            notifyLoggedIn(null);
                        }
                    }
                });
    }

    /**
     * Offers to log in with the other provider, with the server's message.
     */
    private void showLinkCredentialErrorPopup(Provider provider, String message) {
        Provider otherProvider = provider == Provider.FACEBOOK ? Provider.GOOGLE : Provider.FACEBOOK;
        linkCredentialDialog = new UXDialogManager.Builder()
                .setTitle(getString(R.string.login_link_credential_error_title))
                .setMessage(message)
                .setNextButtonText(getString(otherProvider == Provider.GOOGLE ? R.string.loginWithGoogle : R.string.loginWithFacebook))
                .setCancelButtonText(getString(R.string.login_link_credential_error_cancel))
                .setNextButtonListener(new BaseLoginProviderNextCallback(this, otherProvider))
                .setCancelCallback(new BaseLoginDialogCancelCallback(this))
                .build();
        loginPopupHelper.showUXDialog(getActivity(), linkCredentialDialog, false);
    }

    void onProviderDialogNext(Provider provider, List<DialogItemVM> dialogItems) {
        loginPopupHelper.closeDialogs();
        if (linkCredentialDialog != null) {
            linkCredentialDialog.removeAllViews();
        }
        if (provider == Provider.FACEBOOK) {
            showKeyHash();
            logInWithFacebook();
        } else {
            startConnect();
        }
    }

    void onLoginDialogCancel() {
        if (linkCredentialDialog != null) {
            linkCredentialDialog.removeAllViews();
        }
        onCloseLinkCredentialErrorPopup();
    }

    //endregion

    //region Logged in

    /**
     * Applies what the user's account decides on this device: local settings, the app language
     * and the device registration for pushes.
     */
    @UiThread
    public void setLoginSettings(UserDTO user) {
        if (user == null) {
            return;
        }
        userActionManager.updateLocalSettings(user);
        if (user.getLanguageCode() != null) {
            app.changeLocale(user.getLanguageCode());
        }
        registerFCM();
    }

    /**
     * Sends this device's push token, if it has one, to the server for the logged-in user.
     */
    @Background
    void registerFCM() {
        String token = app.getSettings().getGcmToken();
        if (token == null || app.getAccessToken() == null) {
            return;
        }
        webServerService.registerDevice(token, app.getPlatform(), app.getCurrentLocale(), new Callback<UserDTO>() {
            @Override
            public void success(UserDTO user, Response response) {
                Log.d(TAG, "device registered");
            }

            @Override
            public void failure(RetrofitError error) {
                Log.d(TAG, "device registration failed");
            }
        });
    }

    /**
     * Another account than the one on this device logged in: it is stored and the app starts
     * again from the splash screen with it.
     */
    @UiThread
    public void notifyLoggedInAndRestartApp(UserDTO user) {
        app.setAccessToken(user.getAccessToken());
        app.setUser(user);
        app.setStudent(null);
        app.getSettings().clearLastVisitedIsland();
        setLoginSettings(user);
        RunTask.statTask(RESTART_DELAY, new BaseLoginTimerCallback(this));
    }

    void onLoginTimerComplete() {
        if (getActivity() != null) {
            Intent intent = new Intent(getActivity(), SplashActivity_.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            getActivity().finish();
        }
    }

    //endregion
}
