/*
 * Inflates view_base_login_button into itself and styles it for one sign-in service. Every
 * constructor runs init, which attaches the layout and looks up the root, icon and title; bind
 * then picks the background and mark from the ButtonType and sets the title text and click
 * listener.
 */
package com.application.xeropan.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.xeropan.R;

/**
 * A sign-in button in the colours of its service, with the service's mark and a title.
 */
public class BaseLoginButtonView extends LinearLayout {

    public enum ButtonType {
        Facebook,
        Google
    }

    private LinearLayout loginButtonRoot;
    private ImageView loginButtonIcon;
    private TextView loginButtonTitle;

    public BaseLoginButtonView(Context context) {
        super(context);
        init(context);
    }

    public BaseLoginButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BaseLoginButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // With attachToRoot true the layout's views become children of this view, so the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.view_base_login_button, this, true);
        loginButtonRoot = findViewById(R.id.loginButtonRoot);
        loginButtonIcon = findViewById(R.id.loginButtonIcon);
        loginButtonTitle = findViewById(R.id.loginButtonTitle);
    }

    public void bind(ButtonType type, String title, View.OnClickListener onClickListener) {
        if (type == ButtonType.Facebook) {
            loginButtonRoot.setBackgroundResource(R.drawable.login_button_facebook_bg);
            loginButtonIcon.setImageResource(R.drawable.ic_login_facebook);
        } else {
            loginButtonRoot.setBackgroundResource(R.drawable.login_button_google_bg);
            loginButtonIcon.setImageResource(R.drawable.ic_login_google);
        }
        loginButtonTitle.setText(title);
        // The listener goes on the inner root rather than on this view, so taps are handled there.
        loginButtonRoot.setOnClickListener(onClickListener);
    }
}
