/*
 * A launcher button whose Type supplies its title and icon. bind sets the texts and a root click
 * handler that, unless blocked by setButtonClickable(false), swaps the icon for a spinner and then
 * calls the listener with this view. The spinner stays until the caller calls hideProgress.
 * updateBadge looks only at whether a BadgeInfo is present.
 */
package com.application.xeropan.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.application.xeropan.R;
import com.application.xeropan.models.dto.BadgeInfo;

/**
 * One of the library's launcher buttons (expression learner, chatbots, grammar): an icon, a title
 * and a badge. A tap shows a spinner in place of the icon and calls the listener; hideProgress()
 * brings the icon back.
 */
public class LibraryButtonView extends FrameLayout {

    /**
     * Each type pairs a title string with an icon drawable.
     */
    public enum Type {
        EXPRESSION_LEARNER(R.string.library_button_expression_learner, R.drawable.library_icon_expression_learner),
        TEACH_BOT(R.string.library_button_teach_bot, R.drawable.library_icon_teach_bot),
        GRAMMAR(R.string.library_button_grammar, R.drawable.library_icon_grammar);

        private final int titleRes;
        private final int iconRes;

        Type(@StringRes int titleRes, @DrawableRes int iconRes) {
            this.titleRes = titleRes;
            this.iconRes = iconRes;
        }

        @StringRes
        public int getTitleRes() {
            return titleRes;
        }

        @DrawableRes
        public int getIconRes() {
            return iconRes;
        }
    }

    private View buttonRoot;
    private ImageView icon;
    private ProgressBar progress;
    private TextView title;
    private TextView subtitle;
    private View badge;
    /**
     * True by default; while false, taps are ignored entirely.
     */
    private boolean buttonClickable = true;

    public LibraryButtonView(Context context) {
        this(context, null);
    }

    public LibraryButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attached to this view, so the lookups below find the inflated children.
        LayoutInflater.from(context).inflate(R.layout.view_library_button, this, true);
        buttonRoot = findViewById(R.id.libraryButtonRoot);
        icon = findViewById(R.id.libraryButtonIcon);
        progress = findViewById(R.id.libraryButtonProgress);
        title = findViewById(R.id.libraryButtonTitle);
        subtitle = findViewById(R.id.libraryButtonSubtitle);
        badge = findViewById(R.id.libraryButtonBadge);
    }

    /**
     * subtitle may be null (no second line).
     */
    public void bind(Type type, String subtitleText, final View.OnClickListener listener) {
        title.setText(type.getTitleRes());
        icon.setImageResource(type.getIconRes());
        subtitle.setText(subtitleText);
        // Only null hides the second line; an empty string keeps it visible.
        subtitle.setVisibility(subtitleText == null ? GONE : VISIBLE);
        // Binding again replaces the previous click handler.
        buttonRoot.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A blocked tap shows no spinner and does not reach the listener.
                if (!buttonClickable) {
                    return;
                }
                // The spinner appears before the listener runs.
                showProgress();
                if (listener != null) {
                    // The listener receives this view, not the inner root, so it can call
                    // hideProgress on it.
                    listener.onClick(LibraryButtonView.this);
                }
            }
        });
    }

    public void setButtonClickable(boolean clickable) {
        buttonClickable = clickable;
    }

    public void showProgress() {
        // INVISIBLE keeps the icon's space, so the button does not shift while the spinner shows.
        icon.setVisibility(INVISIBLE);
        progress.setVisibility(VISIBLE);
    }

    public void hideProgress() {
        progress.setVisibility(GONE);
        icon.setVisibility(VISIBLE);
    }

    /**
     * A badge info shows the badge; null hides it.
     */
    public void updateBadge(BadgeInfo badgeInfo) {
        badge.setVisibility(badgeInfo != null ? VISIBLE : GONE);
    }
}
