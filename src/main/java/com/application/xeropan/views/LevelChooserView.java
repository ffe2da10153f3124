/*
 * Maps seek bar positions to Level.values() and shows the chosen level's texts, which are looked
 * up by resource name built from a prefix and the level's value. A user drag goes through
 * onLevelSelected, which updates the texts and notifies the listener. animateSeekBarToLevel moves
 * the bar without notifying and reports once, at the end. setLevelTitleAndDescription sets the
 * texts and progress from code without reaching the listener. setSize measures the view after
 * layout to clamp its height and warn when it overlaps the button below.
 */
package com.application.xeropan.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.application.xeropan.R;
import com.application.xeropan.models.enums.Level;

/**
 * The onboarding level chooser: a seek bar over the levels with the chosen level's title and
 * description above it. Every change of level is reported to the level change listener.
 */
public class LevelChooserView extends LinearLayout {

    /**
     * In the shown callers, useAnimation is always true.
     */
    public interface LevelChangeListener {
        void onLevelChanged(Level level, boolean useAnimation);
    }

    /**
     * Told when the chooser does not fit completely above the button under it.
     */
    public interface DotProgressViewSizeListener {
        void onNotOnScreenCompletely();
    }

    /**
     * Duration in milliseconds of animateSeekBarToLevel's slide.
     */
    private static final int SEEK_ANIM_TIME = 600;

    private TextView levelTitle;
    private TextView levelDescription;
    private SeekBar levelSeekBar;
    private LevelChangeListener levelChangeListener;

    public LevelChooserView(Context context) {
        super(context);
        init(context);
    }

    public LevelChooserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LevelChooserView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_level_chooser, this, true);
        levelTitle = findViewById(R.id.levelChooserLevelTitle);
        levelDescription = findViewById(R.id.levelChooserLevelDescription);
        levelSeekBar = findViewById(R.id.levelChooserSeekBar);
        // The maximum is the level count minus one, so every progress value 0..max indexes
        // Level.values(); with 5 levels the range is 0..4.
        levelSeekBar.setMax(Level.values().length - 1);
        levelSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress set by code or by the animator arrives with fromUser false, so only
                // drags report here, and programmatic changes do not notify twice.
                if (fromUser) {
                    onLevelSelected(progress, true);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * May be null; selections then only update the texts.
     */
    public void setLevelChangeListener(LevelChangeListener levelChangeListener) {
        this.levelChangeListener = levelChangeListener;
    }

    /**
     * Once laid out, the chooser is kept within the container height, and the listener is told
     * when its bottom reaches below buttonY (the on-screen Y of the button under it).
     */
    public void setSize(final int containerHeight, final int buttonY, final DotProgressViewSizeListener listener) {
        // Posting defers the check until after the pending layout pass, so getHeight and the
        // screen location hold measured values.
        post(new Runnable() {
            @Override
            public void run() {
                // A containerHeight of 0 or less turns the clamp off.
                if (containerHeight > 0 && getHeight() > containerHeight) {
                    ViewGroup.LayoutParams params = getLayoutParams();
                    params.height = containerHeight;
                    setLayoutParams(params);
                }
                int[] position = new int[2];
                getLocationOnScreen(position);
                // The bottom edge is the top position plus the height: a top at 800 with a height
                // of 400 ends at 1200, which is past a buttonY of 1100, so the listener is told; a
                // buttonY of 0 or less skips the check.
                if (listener != null && buttonY > 0 && position[1] + getHeight() > buttonY) {
                    listener.onNotOnScreenCompletely();
                }
            }
        });
    }

    public void setLevelTitleAndDescription(Level level) {
        if (level == null) {
            return;
        }
        // For a level value of 2, the title comes from onboarding_level_chooser_level_title_2 and
        // the description from island_level_title_2.
        levelTitle.setText(levelString("onboarding_level_chooser_level_title_", level));
        levelDescription.setText(levelString("island_level_title_", level));
        // Setting progress from code gives fromUser false, so this does not loop back into
        // onLevelSelected.
        if (levelSeekBar.getProgress() != level.getValue()) {
            levelSeekBar.setProgress(level.getValue());
        }
    }

    public void setSeekBarEEnabled(boolean enabled) {
        levelSeekBar.setEnabled(enabled);
    }

    /**
     * Slides the seek bar to the level and reports it when the slide ends.
     */
    public void animateSeekBarToLevel(final int level) {
        // Clamps to the bar's range: 7 with a max of 4 becomes 4, and -1 becomes 0.
        final int target = Math.max(0, Math.min(level, levelSeekBar.getMax()));
        // Animates through the bar's setProgress, so intermediate steps arrive with fromUser false
        // and stay silent.
        ObjectAnimator animator = ObjectAnimator.ofInt(levelSeekBar, "progress", levelSeekBar.getProgress(), target);
        animator.setDuration(SEEK_ANIM_TIME);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Reports the level once, when the slide ends; Animator also calls onAnimationEnd
                // after a cancel.
                onLevelSelected(target, true);
            }
        });
        animator.start();
    }

    private void onLevelSelected(int value, boolean useAnimation) {
        // value must lie in 0..values().length - 1; both callers pass seek bar progress or the
        // clamped target.
        Level level = Level.values()[value];
        setLevelTitleAndDescription(level);
        if (levelChangeListener != null) {
            levelChangeListener.onLevelChanged(level, useAnimation);
        }
    }

    private String levelString(String prefix, Level level) {
        // getIdentifier returns 0 when there is no such string, and that level then shows an empty
        // text.
        int id = getResources().getIdentifier(prefix + level.getValue(), "string", getContext().getPackageName());
        return id != 0 ? getResources().getString(id) : "";
    }
}
