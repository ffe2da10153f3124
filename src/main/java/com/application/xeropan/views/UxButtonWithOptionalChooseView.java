package com.application.xeropan.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.xeropan.R;
import com.application.xeropan.interfaces.ClickableStringCallback;

/**
 * A main button with an optional second choice under it: a divider line with a text (such as
 * "or") and a clickable hint that runs its own callback (such as "Sign in" or "Skip").
 */
public class UxButtonWithOptionalChooseView extends LinearLayout {

    private UxMainButtonView uxButton;
    private LinearLayout dividerContainer;
    private TextView dividerText;
    private LinearLayout hintContainer;
    private TextView hintTitle;
    private TextView clickableHint;
    private ClickableStringCallback hintCallback;
    private boolean hintEnabled = true;

    public UxButtonWithOptionalChooseView(Context context) {
        super(context);
        init(context);
    }

    public UxButtonWithOptionalChooseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public UxButtonWithOptionalChooseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_ux_button_with_optional_choose, this, true);
        uxButton = findViewById(R.id.optionalChooseMainButton);
        dividerContainer = findViewById(R.id.optionalChooseDividerContainer);
        dividerText = findViewById(R.id.optionalChooseDividerText);
        hintContainer = findViewById(R.id.optionalChooseHintContainer);
        hintTitle = findViewById(R.id.optionalChooseHintTitle);
        clickableHint = findViewById(R.id.optionalChooseClickableHint);
    }

    /**
     * A null title leaves the button's current title (or its loading state) as it is. Without a
     * hint, the divider and the hint are hidden.
     */
    public void bind(String title, View.OnClickListener onClickListener, String hint, ClickableStringCallback callback) {
        uxButton.bind(title, onClickListener);
        if (hint != null) {
            setClickableHint(hint, callback);
            dividerContainer.setVisibility(VISIBLE);
        } else {
            hintContainer.setVisibility(GONE);
            dividerContainer.setVisibility(GONE);
        }
    }

    public UxMainButtonView getUxButton() {
        return uxButton;
    }

    public void setButtonTitle(String title) {
        uxButton.setTitle(title);
    }

    /**
     * Plain text shown before the clickable hint, for example "Already registered?".
     */
    public void setHintTitle(String title) {
        hintTitle.setText(title);
        hintTitle.setVisibility(title != null ? VISIBLE : GONE);
    }

    public void setDividerText(String text) {
        dividerText.setText(text);
        dividerContainer.setVisibility(VISIBLE);
    }

    /**
     * The whole hint text is one underlined link that runs the callback while the hint is enabled.
     */
    public void setClickableHint(String hint, ClickableStringCallback callback) {
        hintCallback = callback;
        SpannableString spannable = new SpannableString(hint);
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                if (hintEnabled && hintCallback != null) {
                    hintCallback.execute();
                }
            }

            @Override
            public void updateDrawState(TextPaint paint) {
                paint.setUnderlineText(true);
            }
        }, 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        clickableHint.setText(spannable);
        clickableHint.setMovementMethod(LinkMovementMethod.getInstance());
        clickableHint.setHighlightColor(Color.TRANSPARENT);
        hintContainer.setVisibility(VISIBLE);
    }

    /**
     * Shows or hides the hint only; the divider keeps its own visibility.
     */
    public void setClickableHintVisibility(boolean visible) {
        hintContainer.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setClickableHintTextColor(int color) {
        clickableHint.setTextColor(color);
        hintTitle.setTextColor(color);
    }

    public void setSmallDividerGap() {
        setDividerMargin(Math.round(getResources().getDimension(R.dimen.ux_main_button_divider_gap_small)));
    }

    /**
     * The gap in pixels above and below the divider.
     */
    public void setDividerMargin(int margin) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) dividerContainer.getLayoutParams();
        params.topMargin = margin;
        params.bottomMargin = margin;
        dividerContainer.setLayoutParams(params);
    }

    public void disableDivider(boolean disable) {
        dividerContainer.setVisibility(disable ? GONE : VISIBLE);
    }

    /**
     * Pads the hint so that a tap near the text still hits it.
     */
    public void expandClickableArea() {
        int padding = Math.round(getResources().getDimension(R.dimen.ux_optional_choose_expanded_hint_padding));
        clickableHint.setPadding(padding, padding, padding, padding);
    }

    public void setButtonBackground(Drawable drawable) {
        uxButton.setBackground(drawable);
    }

    public void setButtonTextColor(int textColor, int progressBarColor) {
        uxButton.setTextColor(textColor, progressBarColor);
    }

    public void enableButtons() {
        enableButtons(true, true);
    }

    public void enableButtons(boolean button, boolean hint) {
        if (button) {
            uxButton.resetButton();
        }
        if (hint) {
            hintEnabled = true;
            clickableHint.setEnabled(true);
            clickableHint.setAlpha(1f);
        }
    }

    /**
     * The button is always disabled; disabledStyle gives it the inactive look. The hint is
     * disabled too when hint is set.
     */
    public void disableButtons(boolean disabledStyle, boolean hint) {
        uxButton.disableButton(disabledStyle);
        if (hint) {
            hintEnabled = false;
            clickableHint.setEnabled(false);
            clickableHint.setAlpha(0.5f);
        }
    }
}
