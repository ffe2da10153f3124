/*
 * Shows and hides a full-screen dimming overlay with a scaling logo on top of a parent ViewGroup.
 * show attaches the view, sets the dim level, may fade it in and starts the endless pulse. hide
 * fades out from the current alpha, detaches through remove and then runs the callback.
 * fadeAnimator holds whichever fade is running, and hiding marks a pending fade-out, so a later
 * show or hide can cancel, join or finish it.
 */
package com.application.xeropan.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.application.xeropan.R;
import com.application.xeropan.utils.UiUtils;

/**
 * The loading overlay of XActivity: a dimmed layer over the screen with a pulsing logo in the
 * middle. It swallows touches while on screen, so the screen below cannot be used.
 */
public class PulseLoadingView extends FrameLayout {

    /**
     * Called once the overlay is gone.
     */
    public interface DoneCallback {
        void onDone();
    }

    /**
     * Lengths in milliseconds. With REVERSE repeating, the logo grows from 1x to PULSE_SCALE and
     * shrinks back, so one full beat takes 1200 ms.
     */
    private static final int PULSE_DURATION = 600;
    private static final int FADE_OUT_DURATION = 200;
    private static final float PULSE_SCALE = 1.2f;

    private ImageView pulseImage;
    private ValueAnimator pulseAnimator;
    /**
     * The fade-in or fade-out now running, or null; cancelFade clears it before any new fade
     * starts.
     */
    private Animator fadeAnimator;
    /**
     * True only while an animated fade-out is pending; show and remove reset it.
     */
    private boolean hiding;

    public PulseLoadingView(Context context) {
        super(context);
        init();
    }

    public PulseLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setClickable(true);
        setFocusable(true);
        // Only this background's alpha is changed by show, so the dim level is set apart from the
        // overlay's own alpha, which also covers the logo.
        setBackgroundColor(Color.BLACK);
        pulseImage = new ImageView(getContext());
        pulseImage.setImageResource(R.drawable.pulse_loading_logo);
        int size = getResources().getDimensionPixelSize(R.dimen.pulse_loading_logo_size);
        addView(pulseImage, new LayoutParams(size, size, Gravity.CENTER));
    }

    /**
     * Adds the overlay to the parent (once) and fades the dim layer in to the given alpha (0..1)
     * over fadeInDuration ms; 0 shows it at once.
     */
    public void show(ViewGroup parent, int fadeInDuration, float alpha) {
        // Resetting hiding and cancelling first stops a pending fade-out: its listener sees the
        // cancel and skips remove and the callback.
        hiding = false;
        cancelFade();
        // The overlay is added only when detached, so repeated show calls reuse one attachment;
        // bringToFront keeps it above later siblings.
        if (getParent() == null) {
            parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        bringToFront();
        // Clamped to 0..1 and scaled to 0..255, e.g. 0.5 gives round(127.5) = 128 and 1.7 gives
        // 255.
        getBackground().setAlpha(Math.round(255 * Math.max(0f, Math.min(1f, alpha))));
        if (fadeInDuration > 0) {
            setAlpha(0f);
            fadeAnimator = ObjectAnimator.ofFloat(this, ALPHA, 0f, 1f).setDuration(fadeInDuration);
            fadeAnimator.start();
        } else {
            setAlpha(1f);
        }
        // Does nothing when a pulse already runs or system animations are off.
        startPulse();
    }

    public boolean isShowing() {
        // During a fade-out the view is still attached but already counts as not showing.
        return getParent() != null && !hiding;
    }

    /**
     * Fades the overlay out and removes it, then calls callback (if any). With immediate the
     * overlay goes at once. Hiding an overlay that is not on screen only calls the callback.
     */
    public void hide(final DoneCallback callback, boolean immediate) {
        // Joining happens only for a pending fade-out; a running fade-in falls through to a fresh
        // fade-out below.
        if (hiding && fadeAnimator != null) {
            // Already fading out: let the running fade also report to this callback.
            if (!immediate) {
                if (callback != null) {
                    fadeAnimator.addListener(new AnimatorListenerAdapter() {
                        private boolean cancelled;

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            cancelled = true;
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (!cancelled) {
                                callback.onDone();
                            }
                        }
                    });
                }
                return;
            }
            // end() jumps to the last frame and fires the end listeners, so the overlay is removed
            // and earlier callbacks run; the detached check below then calls this callback.
            fadeAnimator.end();
        }
        if (getParent() == null) {
            if (callback != null) {
                callback.onDone();
            }
            return;
        }
        hiding = true;
        cancelFade();
        // With system animations off, the overlay is removed at once, as with immediate.
        if (immediate || !UiUtils.isAnimationEnabled(getContext())) {
            remove();
            if (callback != null) {
                callback.onDone();
            }
            return;
        }
        // Fades from the current alpha, e.g. a fade-in stopped at 0.4 goes from 0.4 to 0 in 200
        // ms.
        fadeAnimator = ObjectAnimator.ofFloat(this, ALPHA, getAlpha(), 0f).setDuration(FADE_OUT_DURATION);
        fadeAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // A new show() cancels this fade; the overlay then stays.
                if (cancelled) {
                    return;
                }
                remove();
                if (callback != null) {
                    callback.onDone();
                }
            }
        });
        fadeAnimator.start();
    }

    private void remove() {
        stopPulse();
        hiding = false;
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    private void cancelFade() {
        if (fadeAnimator != null) {
            fadeAnimator.cancel();
            fadeAnimator = null;
        }
    }

    private void startPulse() {
        if (pulseAnimator != null || !UiUtils.isAnimationEnabled(getContext())) {
            return;
        }
        pulseAnimator = ObjectAnimator.ofPropertyValuesHolder(pulseImage,
                PropertyValuesHolder.ofFloat(SCALE_X, 1f, PULSE_SCALE),
                PropertyValuesHolder.ofFloat(SCALE_Y, 1f, PULSE_SCALE));
        pulseAnimator.setDuration(PULSE_DURATION);
        pulseAnimator.setRepeatMode(ValueAnimator.REVERSE);
        pulseAnimator.setRepeatCount(ValueAnimator.INFINITE);
        pulseAnimator.start();
    }

    private void stopPulse() {
        if (pulseAnimator != null) {
            pulseAnimator.cancel();
            pulseAnimator = null;
        }
        // Resetting the scale makes the next pulse start from normal size.
        pulseImage.setScaleX(1f);
        pulseImage.setScaleY(1f);
    }

    @Override
    protected void onDetachedFromWindow() {
        // This covers removal by other code than remove. The animator is nulled, so a later show
        // starts a new one.
        stopPulse();
        super.onDetachedFromWindow();
    }
}
