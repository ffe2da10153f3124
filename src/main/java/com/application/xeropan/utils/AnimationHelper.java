package com.application.xeropan.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.application.xeropan.core.NavigationHandler;

/**
 * The app's small view animations: fades, "blow" fades (with a scale), image swaps with a
 * scale, the sideways page slides of the onboarding, and the slide of a button title.
 */
public final class AnimationHelper {

    /**
     * Called once an animation has ended.
     */
    public interface OnAnimationEndListener {
        void onAnimationEnd();
    }

    static final int DEFAULT_DURATION = 300;
    private static final float BLOW_SMALL_SCALE = 0.8f;
    private static final float BLOW_LARGE_SCALE = 1.2f;

    private AnimationHelper() {
    }

    // region Fades

    public static void alphaFadeInAnimation(View view) {
        alphaFadeInAnimation(view, DEFAULT_DURATION, null);
    }

    public static void alphaFadeInAnimation(View view, int duration) {
        alphaFadeInAnimation(view, duration, null);
    }

    public static void alphaFadeInAnimation(View view, OnAnimationEndListener listener) {
        alphaFadeInAnimation(view, DEFAULT_DURATION, listener);
    }

    /**
     * Makes the view visible at alpha 0 and fades it in.
     */
    public static void alphaFadeInAnimation(View view, int duration, OnAnimationEndListener listener) {
        if (view == null) {
            return;
        }
        start(buildAlphaFadeInAnimation(view, duration), listener);
    }

    public static void alphaFadeOutAnimation(View view, int duration) {
        alphaFadeOutAnimation(view, duration, null);
    }

    public static void alphaFadeOutAnimation(View view, OnAnimationEndListener listener) {
        alphaFadeOutAnimation(view, DEFAULT_DURATION, listener);
    }

    /**
     * Fades the view out; at the end it is GONE.
     */
    public static void alphaFadeOutAnimation(View view, int duration, OnAnimationEndListener listener) {
        if (view == null) {
            return;
        }
        start(buildAlphaFadeOutAnimation(view, duration), listener);
    }

    /**
     * Sets the view VISIBLE at alpha 0 when it starts and fades it to 1.
     */
    public static ObjectAnimator buildAlphaFadeInAnimation(final View view, int duration) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f);
        animator.setDuration(duration);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                view.setAlpha(0f);
                view.setVisibility(View.VISIBLE);
            }
        });
        return animator;
    }

    /**
     * Fades the view from its alpha to 0 and makes it GONE at the end.
     */
    public static Animator buildAlphaFadeOutAnimation(final View view, int duration) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.ALPHA, view.getAlpha(), 0f);
        animator.setDuration(duration);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
            }
        });
        return animator;
    }

    /**
     * Fades in while growing from 80% to full size.
     */
    public static void alphaFadeInWithBlowAnimation(final View view, int duration) {
        if (view == null) {
            return;
        }
        view.setScaleX(BLOW_SMALL_SCALE);
        view.setScaleY(BLOW_SMALL_SCALE);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(buildAlphaFadeInAnimation(view, duration),
                ObjectAnimator.ofFloat(view, View.SCALE_X, BLOW_SMALL_SCALE, 1f),
                ObjectAnimator.ofFloat(view, View.SCALE_Y, BLOW_SMALL_SCALE, 1f));
        set.setDuration(duration);
        set.start();
    }

    /**
     * Fades out while growing to 120%; at the end the view is GONE at normal size, then listener
     * runs.
     */
    public static void alphaFadeOutWithBlowAnimation(final View view, int duration, OnAnimationEndListener listener) {
        if (view == null) {
            return;
        }
        AnimatorSet set = new AnimatorSet();
        set.playTogether(buildAlphaFadeOutAnimation(view, duration),
                ObjectAnimator.ofFloat(view, View.SCALE_X, view.getScaleX(), BLOW_LARGE_SCALE),
                ObjectAnimator.ofFloat(view, View.SCALE_Y, view.getScaleY(), BLOW_LARGE_SCALE));
        set.setDuration(duration);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setScaleX(1f);
                view.setScaleY(1f);
            }
        });
        start(set, listener);
    }

    /**
     * Fades from out and to in at the same time.
     */
    public static void crossfade(View from, View to) {
        if (from != null) {
            alphaFadeOutAnimation(from, DEFAULT_DURATION);
        }
        if (to != null) {
            alphaFadeInAnimation(to, DEFAULT_DURATION);
        }
    }

    // endregion

    // region Images

    /**
     * Shrinks the image to nothing, swaps in imageRes and grows it back, over duration in all.
     */
    public static void imageChangeAnimationWithScale(ImageView imageView, int imageRes, int duration) {
        if (imageView == null) {
            return;
        }
        replaceImageWithScale(imageView, imageRes, duration, imageView.getWidth() / 2f);
    }

    /**
     * Like imageChangeAnimationWithScale, scaling around the given horizontal pivot.
     */
    public static void replaceImageWithScale(final ImageView imageView, final int imageRes, int duration, float pivotX) {
        if (imageView == null) {
            return;
        }
        imageView.setPivotX(pivotX);
        AnimatorSet shrink = new AnimatorSet();
        shrink.playTogether(ObjectAnimator.ofFloat(imageView, View.SCALE_X, imageView.getScaleX(), 0f),
                ObjectAnimator.ofFloat(imageView, View.SCALE_Y, imageView.getScaleY(), 0f));
        shrink.setDuration(duration / 2);
        shrink.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                imageView.setImageResource(imageRes);
            }
        });
        AnimatorSet grow = new AnimatorSet();
        grow.playTogether(ObjectAnimator.ofFloat(imageView, View.SCALE_X, 0f, 1f),
                ObjectAnimator.ofFloat(imageView, View.SCALE_Y, 0f, 1f));
        grow.setDuration(duration / 2);
        AnimatorSet all = new AnimatorSet();
        all.playSequentially(shrink, grow);
        all.setInterpolator(new AccelerateDecelerateInterpolator());
        all.start();
    }

    /**
     * The image leaves upwards with a fade and the new bitmap comes up from below. The caller
     * starts the returned animator.
     */
    public static Animator pushReplace(final ImageView imageView, final Bitmap bitmap) {
        float distance = imageView.getHeight() > 0 ? imageView.getHeight() / 2f : 100f;
        AnimatorSet out = new AnimatorSet();
        out.playTogether(ObjectAnimator.ofFloat(imageView, View.TRANSLATION_Y, 0f, -distance),
                ObjectAnimator.ofFloat(imageView, View.ALPHA, 1f, 0f));
        out.setDuration(DEFAULT_DURATION / 2);
        out.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                imageView.setImageBitmap(bitmap);
            }
        });
        AnimatorSet in = new AnimatorSet();
        in.playTogether(ObjectAnimator.ofFloat(imageView, View.TRANSLATION_Y, distance, 0f),
                ObjectAnimator.ofFloat(imageView, View.ALPHA, 0f, 1f));
        in.setDuration(DEFAULT_DURATION / 2);
        AnimatorSet all = new AnimatorSet();
        all.playSequentially(out, in);
        return all;
    }

    // endregion

    // region Navigation slides

    /**
     * Slides the view sideways to translationX dx (off screen when going back), then calls
     * executor (may be null).
     */
    public static void setBackNavigationAnimation(View view, int duration, int dx, NavigationHandler.Executor executor) {
        slide(view, duration, dx, executor);
    }

    /**
     * Slides the view from where it is to its place (translationX 0), then calls executor (may be
     * null).
     */
    public static void setForwardNavigationAnimation(View view, int duration, NavigationHandler.Executor executor) {
        slide(view, duration, 0f, executor);
    }

    private static void slide(View view, int duration, float toX, final NavigationHandler.Executor executor) {
        if (view == null) {
            if (executor != null) {
                executor.onEnd();
            }
            return;
        }
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.TRANSLATION_X, view.getTranslationX(), toX);
        animator.setDuration(duration);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (executor != null) {
                    executor.onEnd();
                }
            }
        });
        animator.start();
    }

    // endregion

    /**
     * The title slides away by width (sideways) with a fade, takes the new text, and slides back
     * in from the other side.
     */
    public static void setUxButtonTitleSlideAnimation(final TextView title, final String text, float width, int duration) {
        if (title == null) {
            return;
        }
        AnimatorSet out = new AnimatorSet();
        out.playTogether(ObjectAnimator.ofFloat(title, View.TRANSLATION_X, 0f, width),
                ObjectAnimator.ofFloat(title, View.ALPHA, 1f, 0f));
        out.setDuration(duration / 2);
        out.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                title.setText(text);
            }
        });
        AnimatorSet in = new AnimatorSet();
        in.playTogether(ObjectAnimator.ofFloat(title, View.TRANSLATION_X, -width, 0f),
                ObjectAnimator.ofFloat(title, View.ALPHA, 0f, 1f));
        in.setDuration(duration / 2);
        AnimatorSet all = new AnimatorSet();
        all.playSequentially(out, in);
        all.start();
    }

    private static void start(Animator animator, final OnAnimationEndListener listener) {
        if (listener != null) {
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    listener.onAnimationEnd();
                }
            });
        }
        animator.start();
    }
}
