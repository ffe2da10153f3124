package com.application.xeropan.fragments;

import android.content.Intent;
import android.view.View;

import com.application.xeropan.R;
import com.application.xeropan.models.dto.UserDTO;
import com.application.xeropan.utils.DialogMessage;
import com.application.xeropan.utils.DialogErrorMessageAdapter;
import com.application.xeropan.views.UxMainButtonView;
import com.google.android.gms.auth.api.Auth;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * The login panel of the settings screen: Facebook and Google buttons for a user whose account is
 * not linked to a sign-in service yet. A successful login is stored like on the profile's login
 * panel and reported to the screen through SettingsLoginListener.
 */
@EFragment(R.layout.fragment_settings_login)
public class SettingsLoginFragment extends BaseLoginFragment {

    /**
     * Hears a successful login (the user and its token are stored by then).
     */
    public interface SettingsLoginListener {
        void onLoggedIn();
    }

    public static final int GOOGLE_LOGIN_REQUEST_CODE = 126;
    public static final int GOOGLE_REQUEST_CODE_RESOLVE_ERR = 9003;
    private static final int LOADING_FADE_IN = 200;
    private static final float LOADING_ALPHA = 0.5f;

    @ViewById
    protected UxMainButtonView settingsFacebookLoginButton;
    @ViewById
    protected UxMainButtonView settingsGoogleLoginButton;

    private SettingsLoginListener settingsLoginListener;

    public void setSettingsLoginListener(SettingsLoginListener settingsLoginListener) {
        this.settingsLoginListener = settingsLoginListener;
    }

    @AfterViews
    protected void init() {
        settingsFacebookLoginButton.bind(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                facebookLogin();
            }
        });
        settingsGoogleLoginButton.bind(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                googleLogin();
            }
        });
    }

    @Override
    protected int getGoogleLoginRequestCode() {
        return GOOGLE_LOGIN_REQUEST_CODE;
    }

    @Override
    protected int getGoogleRequestCodeResolveErr() {
        return GOOGLE_REQUEST_CODE_RESOLVE_ERR;
    }

    void facebookLogin() {
        getXActivity().showFullScreenLoading(LOADING_FADE_IN, LOADING_ALPHA);
        disableButtons();
        showKeyHash();
        logInWithFacebook();
    }

    void googleLogin() {
        getXActivity().showFullScreenLoading(LOADING_FADE_IN, LOADING_ALPHA);
        disableButtons();
        startConnect();
    }

    /**
     * A valid user is stored, the account's settings are applied and the screen hears of it; a
     * failed login shows an error and the buttons can be used again.
     */
    @Override
    public void notifyLoggedIn(UserDTO user) {
        if (getXActivity() == null) {
            return;
        }
        getXActivity().hideFullScreenLoading(null, false);
        if (user != null && user.isValid()) {
            app.setAccessToken(user.getAccessToken());
            app.setUser(user);
            setLoginSettings(user);
            if (settingsLoginListener != null) {
                settingsLoginListener.onLoggedIn();
            }
        } else {
            resetButtons();
            getXActivity().handleError(new DialogMessage(getResources().getString(R.string.loginAuthError), DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter()));
        }
    }

    @Override
    public void handleLinkCredentialError(String errorMessage) {
        if (getXActivity() != null) {
            getXActivity().hideFullScreenLoading(null, false);
        }
        resetButtons();
    }

    @Override
    protected void onCloseLinkCredentialErrorPopup() {
        resetButtons();
    }

    /**
     * The Google sign-in screen answers here; every other result goes to Facebook's callback
     * manager.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == getGoogleLoginRequestCode()) {
            handleSignInResult(Auth.GoogleSignInApi.getSignInResultFromIntent(data));
        } else if (fbManager != null) {
            fbManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void disableButtons() {
        if (settingsFacebookLoginButton != null && settingsGoogleLoginButton != null) {
            settingsFacebookLoginButton.setEnabled(false);
            settingsGoogleLoginButton.setEnabled(false);
        }
    }

    private void resetButtons() {
        if (settingsFacebookLoginButton != null && settingsGoogleLoginButton != null) {
            settingsFacebookLoginButton.setEnabled(true);
            settingsGoogleLoginButton.setEnabled(true);
            settingsFacebookLoginButton.resetButton();
            settingsGoogleLoginButton.resetButton();
        }
    }
}
