/*
 * Shows a screen explaining why login is needed, with Facebook and Google buttons whose height
 * comes from the containerHeight extra. Tapping either button does not log in here. It finishes
 * the activity with a distinct result code, leaving the chosen login to whatever handles the
 * result in the caller.
 */
package com.application.xeropan;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.application.xeropan.core.XActivity;
import com.application.xeropan.fragments.TitleBar;
import com.application.xeropan.views.BaseLoginButtonView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.FragmentById;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_new_login_describe)
public class NewLoginDescribeActivity extends XActivity {

    @ViewById
    LinearLayout root;

    @FragmentById
    TitleBar titleBar;

    @ViewById
    BaseLoginButtonView facebookLoginButton;

    @ViewById
    BaseLoginButtonView googleLoginButton;

    /**
     * Height in pixels applied to both buttons. If the extra is absent it stays 0, which gives
     * both buttons zero height.
     */
    @Extra
    int containerHeight;

    @Extra
    int xcValue = 500;

    private static final int REQUEST_CODE_RESOLVE_ERR = 9000;

    /**
     * Neither code equals RESULT_OK, so a caller that checks only for RESULT_OK sees neither
     * button press.
     */
    public static final int RESULT_FACEBOOK_CLICKED = 441122;
    public static final int RESULT_GOOGLE_CLICKED = 441123;

    @AfterViews
    public void init() {

        // Edits the existing layout params in place, before the first layout pass.
        facebookLoginButton.getLayoutParams().height = containerHeight;
        googleLoginButton.getLayoutParams().height = containerHeight;


        titleBar.init(this, getString(R.string.why_need_login));
        titleBar.setUpAndDownTransition(true);
        titleBar.hideCoin();

        facebookLoginButton.bind(BaseLoginButtonView.ButtonType.Facebook, getResources().getString(R.string.loginWithFacebook), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                facebookLoginClicked();
            }
        });

        googleLoginButton.bind(BaseLoginButtonView.ButtonType.Google, getResources().getString(R.string.loginWithGoogle), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                googleLoginClicked();
            }
        });
    }

    /**
     * The empty Intent carries no data; only the result code tells the caller which button was
     * pressed.
     */
    private void facebookLoginClicked() {
        setResult(RESULT_FACEBOOK_CLICKED, new Intent());
        finish();
    }

    private void googleLoginClicked() {
        setResult(RESULT_GOOGLE_CLICKED, new Intent());
        finish();
    }
}
