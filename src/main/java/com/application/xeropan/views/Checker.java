package com.application.xeropan.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.application.xeropan.R;
import com.application.xeropan.core.TestFragment;
import com.application.xeropan.models.dto.LessonDTO;
import com.application.xeropan.models.enums.LessonType;

/**
 * The bar under an exercise (id checker): one main button and a skip button. In check mode the
 * main button checks the answer; in next mode it reads "Next" (or "Back" while a help is open)
 * and moves on. Skip is offered only in check mode, and never in a placement test. The bar can
 * slide down out of sight and up again.
 */
public class Checker extends LinearLayout {

    public interface CheckerListener {
        void onCheckClick(View view);

        void onNextClick(View view);

        void onSkipClick(View view);
    }

    public interface DownAnimCallback {
        void onDownAnimEnd();
    }

    static final int ANIM_TIME = 250;

    private Button mainButton;
    private Button skipButton;
    private CheckerListener listener;
    private boolean checkMode = true;
    private boolean skipAllowed = true;
    private boolean skipButtonClicked = false;
    private ObjectAnimator downAnimator;

    public Checker(Context context) {
        this(context, null);
    }

    public Checker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        inflate(context, R.layout.view_checker, this);
        mainButton = findViewById(R.id.checkerMainButton);
        skipButton = findViewById(R.id.checkerSkipButton);
        mainButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener == null) {
                    return;
                }
                if (checkMode) {
                    listener.onCheckClick(view);
                } else {
                    listener.onNextClick(view);
                }
            }
        });
        skipButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onSkipClick(view);
                }
            }
        });
    }

    public void setup(LessonDTO lesson, CheckerListener listener) {
        this.listener = listener;
        skipAllowed = lesson == null || lesson.getLessonType() != LessonType.PLACEMENT_TEST;
        setCheckerToShowCheck();
    }

    public void setCheckerToShowCheck() {
        checkMode = true;
        mainButton.setText(R.string.Checker_check);
        skipButton.setVisibility(skipAllowed && !skipButtonClicked ? View.VISIBLE : View.GONE);
    }

    public void setCheckerToShowNext() {
        checkMode = false;
        mainButton.setText(R.string.Checker_next);
        skipButton.setVisibility(View.GONE);
    }

    /**
     * The main button's label in next mode: "Back" while a help is open, "Next" otherwise.
     */
    public void changeCheckerText(TestFragment.CheckerState state) {
        if (checkMode) {
            return;
        }
        mainButton.setText(state == TestFragment.CheckerState.BACK_FROM_HELP ? R.string.Checker_back : R.string.Checker_next);
    }

    public boolean isCheckMode() {
        return checkMode;
    }

    public boolean isSkipButtonClicked() {
        return skipButtonClicked;
    }

    public void skipButtonClicked() {
        skipButtonClicked = true;
    }

    /**
     * Shows the bar at once, without waiting for an earlier animation.
     */
    public void forceUpAnim() {
        animate().cancel();
        if (downAnimator != null) {
            downAnimator.cancel();
            downAnimator = null;
        }
        setVisibility(View.VISIBLE);
        ObjectAnimator.ofFloat(this, "translationY", getTranslationY(), 0f).setDuration(ANIM_TIME).start();
    }

    /**
     * Brings the bar up so its "Back" button can close a help.
     */
    public void upAnimToShowBack() {
        forceUpAnim();
    }

    public void downAnim(final DownAnimCallback callback) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "translationY", getTranslationY(), getHeight());
        animator.setDuration(ANIM_TIME);
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled = false;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (downAnimator == animation) {
                    downAnimator = null;
                }
                if (!cancelled && callback != null) {
                    callback.onDownAnimEnd();
                }
            }
        });
        downAnimator = animator;
        animator.start();
    }

    public String getMainButtonText() {
        return mainButton.getText().toString();
    }
}
