package com.application.xeropan.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.application.xeropan.R;

/**
 * The evaluation screen's bottom buttons: a primary ButtonView and, below it, an optional
 * secondary one. The primary one can slide away (its container collapses) and come back.
 */
public class ButtonViewWithSecondary extends LinearLayout {

    private static final int VISIBILITY_ANIM_DURATION = 250;

    /**
     * Told when the primary button has finished appearing or disappearing.
     */
    public interface PrimaryButtonVisibilityCallback {
        void onVisibilityChanged(boolean isVisible);
    }

    /**
     * Told when the buttons are back to the primary one alone.
     */
    public interface ResetCallback {
        void onReset();
    }

    private FrameLayout primaryButtonContainer;
    private ButtonView primaryButton;
    private ButtonView secondaryButton;
    private ButtonView.ButtonType buttonType = ButtonView.ButtonType.DONE_BUTTON;

    public ButtonViewWithSecondary(Context context) {
        this(context, null);
    }

    public ButtonViewWithSecondary(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_button_with_secondary, this, true);
        primaryButtonContainer = findViewById(R.id.primaryButtonContainer);
        primaryButton = findViewById(R.id.primaryButton);
        secondaryButton = findViewById(R.id.secondaryButton);
    }

    /**
     * The primary button alone.
     */
    public void bind(String title, View.OnClickListener listener) {
        primaryButton.setEnableProgressBar(true);
        primaryButton.bind(title, listener);
        secondaryButton.setVisibility(GONE);
    }

    /**
     * Both buttons. Each flag says whether that button shows a spinner once tapped (for an action
     * that takes a while); the secondary button shows after setSecondaryButtonVisibility(true).
     */
    public void bindWithSecondaryButton(String primaryTitle, View.OnClickListener primaryListener, boolean primaryWithProgress,
                                        String secondaryTitle, View.OnClickListener secondaryListener, boolean secondaryWithProgress) {
        primaryButton.setEnableProgressBar(primaryWithProgress);
        primaryButton.bind(primaryTitle, primaryListener);
        secondaryButton.setEnableProgressBar(secondaryWithProgress);
        secondaryButton.bind(secondaryTitle, secondaryListener);
    }

    public void setButtonType(ButtonView.ButtonType buttonType) {
        this.buttonType = buttonType;
    }

    public ButtonView.ButtonType getButtonType() {
        return buttonType;
    }

    /**
     * The primary button.
     */
    public ButtonView getButton() {
        return primaryButton;
    }

    public View getPrimaryButtonContainer() {
        return primaryButtonContainer;
    }

    public void setSecondaryButtonVisibility(boolean visible) {
        secondaryButton.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Shows or hides the primary button at once.
     */
    public void setPrimaryButtonVisibility(boolean visible) {
        primaryButtonContainer.animate().cancel();
        primaryButtonContainer.setAlpha(visible ? 1f : 0f);
        primaryButtonContainer.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Fades the given part (the primary button's container) in or out, then reports the new
     * state.
     */
    public void setPrimaryButtonVisibility(final View container, final boolean visible, final PrimaryButtonVisibilityCallback callback) {
        container.animate().cancel();
        if (visible) {
            container.setVisibility(VISIBLE);
        }
        container.animate()
                .alpha(visible ? 1f : 0f)
                .setDuration(VISIBILITY_ANIM_DURATION)
                .setListener(new AnimatorListenerAdapter() {
                    private boolean cancelled;

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        cancelled = true;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        container.animate().setListener(null);
                        if (cancelled) {
                            return;
                        }
                        if (!visible) {
                            container.setVisibility(GONE);
                        }
                        if (callback != null) {
                            callback.onVisibilityChanged(visible);
                        }
                    }
                })
                .start();
    }

    /**
     * Drops the secondary button and brings the primary one back, then calls the callback.
     */
    public void resetButtonWithOnlyPrimary(ResetCallback callback) {
        secondaryButton.setVisibility(GONE);
        setPrimaryButtonVisibility(true);
        primaryButton.resetButton();
        if (callback != null) {
            callback.onReset();
        }
    }

    /**
     * This view's height without the given child, e.g. how much of it stays when the primary
     * button is gone.
     */
    public int getRootHeightWithoutComponent(View component) {
        return getHeight() - (component != null && component.getVisibility() != GONE ? component.getHeight() : 0);
    }
}
