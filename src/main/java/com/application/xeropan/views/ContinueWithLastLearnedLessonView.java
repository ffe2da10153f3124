/*
 * Card with a continue button and a dismiss button that pass their taps to one callback set from
 * outside. init() attaches both click listeners once the child views are bound. Each listener
 * reads the callback field at tap time, so the callback may be set before or after init(), and a
 * tap with no callback does nothing.
 */
package com.application.xeropan.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.application.xeropan.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * Popup card on the island offering to continue the thematic of the last learned lesson.
 */
@EViewGroup(R.layout.view_continue_with_last_learned_lesson)
public class ContinueWithLastLearnedLessonView extends FrameLayout {

    /**
     * Gets one call for each tap on the matching button, but only while it is the set callback.
     */
    public interface ContinueLastLessonCallback {
        void onContinue();

        void onDismiss();
    }

    @ViewById
    TextView continueButton;
    @ViewById
    TextView dismissButton;

    private ContinueLastLessonCallback continueLastLessonCallback;

    public ContinueWithLastLearnedLessonView(Context context) {
        super(context);
    }

    public ContinueWithLastLearnedLessonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContinueWithLastLearnedLessonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Runs after the buttons are bound, and both button fields must be non-null here.
     */
    @AfterViews
    void init() {
        continueButton.setOnClickListener(v -> {
            if (continueLastLessonCallback != null) {
                continueLastLessonCallback.onContinue();
            }
        });
        dismissButton.setOnClickListener(v -> {
            if (continueLastLessonCallback != null) {
                continueLastLessonCallback.onDismiss();
            }
        });
    }

    public void setContinueLastLessonCallback(ContinueLastLessonCallback continueLastLessonCallback) {
        this.continueLastLessonCallback = continueLastLessonCallback;
    }

    /**
     * Drops the callback, so a tap during the removal does nothing.
     */
    public void clear() {
        // Nulling the field alone would already make taps do nothing. Because the listeners are
        // removed as well, setting a new callback afterwards does not make the buttons work again.
        continueLastLessonCallback = null;
        continueButton.setOnClickListener(null);
        dismissButton.setOnClickListener(null);
    }
}
