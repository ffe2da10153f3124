package com.application.xeropan.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.application.xeropan.R;

/**
 * The app's big rounded button: a title, an optional icon, and a progress spinner that replaces
 * the title after a click while the progress bar is enabled (until resetButton).
 */
public class ButtonView extends FrameLayout {

    /**
     * What the button does on an evaluation screen: finish, retry the lesson, or share.
     */
    public enum ButtonType {
        DONE_BUTTON,
        RETRY_BUTTON,
        SHARE_BUTTON
    }

    private TextView title;
    private ImageView icon;
    private ProgressBar progress;
    private boolean enableProgressBar = true;
    private OnClickListener listener;

    public ButtonView(Context context) {
        this(context, null);
    }

    public ButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_button, this);
        title = findViewById(R.id.buttonViewTitle);
        icon = findViewById(R.id.buttonViewIcon);
        progress = findViewById(R.id.buttonViewProgress);
        setBackgroundResource(R.drawable.button_view_background);
        setClickable(true);
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener == null) {
                    return;
                }
                if (enableProgressBar) {
                    title.setVisibility(View.INVISIBLE);
                    progress.setVisibility(View.VISIBLE);
                    setEnabled(false);
                }
                listener.onClick(view);
            }
        });
    }

    public void bind(String text, OnClickListener onClickListener) {
        title.setText(text);
        listener = onClickListener;
        resetButton();
    }

    public void setEnableProgressBar(boolean enableProgressBar) {
        this.enableProgressBar = enableProgressBar;
    }

    public void setText(String text) {
        title.setText(text);
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public String getText() {
        return title.getText().toString();
    }

    public void setIconDrawable(Drawable drawable) {
        icon.setImageDrawable(drawable);
        icon.setVisibility(drawable != null ? View.VISIBLE : View.GONE);
    }

    /**
     * Back to the clickable state with the title showing.
     */
    public void resetButton() {
        progress.setVisibility(View.GONE);
        title.setVisibility(View.VISIBLE);
        setEnabled(true);
    }
}
