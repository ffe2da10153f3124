package com.application.xeropan.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.application.xeropan.R;

/**
 * The expression learner's white "favourite expressions" button: a title, the counter of active
 * favourites out of all favourites and a badge for new favourites.
 */
public class WhiteButtonWhitShadowView extends FrameLayout {

    private View buttonRoot;
    private TextView counter;
    private View badge;

    public WhiteButtonWhitShadowView(Context context) {
        this(context, null);
    }

    public WhiteButtonWhitShadowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_white_button_with_shadow, this, true);
        buttonRoot = findViewById(R.id.whiteButtonRoot);
        counter = findViewById(R.id.whiteButtonCounter);
        badge = findViewById(R.id.whiteButtonBadge);
    }

    public void bind(View.OnClickListener listener) {
        buttonRoot.setOnClickListener(listener);
    }

    public void setBadge(boolean visible) {
        badge.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * E.g. 3 of 10 favourites already active.
     */
    public void setFavouriteExpressionsCounter(int activeCount, int allCount) {
        counter.setText(getResources().getString(R.string.favourite_expressions_counter, activeCount, allCount));
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Not yet inflated while the super constructor runs.
        if (buttonRoot != null) {
            buttonRoot.setEnabled(enabled);
        }
    }
}
