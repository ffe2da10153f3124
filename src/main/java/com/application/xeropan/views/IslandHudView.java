/*
 * Builds its own children: every constructor runs init(), which inflates view_island_hud and looks
 * up the child views before any other method can touch them. bind() fills the stars and points and
 * decides whether the timer shows, reading the current user from the application.
 * startLookingForRestartTime() and stopLookingForRestartTime() start and stop LessonTimer
 * callbacks that write the timer text. The page calls setBackgroundAlpha() while it scrolls, and
 * clearHud() resets the texts and the background between islands.
 */
package com.application.xeropan.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.application.xeropan.R;
import com.application.xeropan.android.XeropanApplication_;
import com.application.xeropan.core.ServiceBus;
import com.application.xeropan.core.event.TimerClickEvent;
import com.application.xeropan.game.BaseIslandActivity;
import com.application.xeropan.models.dto.IslandDTO;
import com.application.xeropan.models.dto.ThematicDTO;
import com.application.xeropan.models.dto.UserDTO;
import com.application.xeropan.models.enums.ThematicType;
import com.application.xeropan.tests.LessonTimer;
import com.application.xeropan.tests.LessonTimer_;

/**
 * Bar at the top of the island: the island's star progress, the user's points, the level chooser
 * button and, for users with a lesson-time limit, the time until the lesson time restarts. Its
 * background darkens as the island scrolls under it.
 */
public class IslandHudView extends FrameLayout {

    private View hudBackground;
    private View hudNotchSpace;
    private View statContainer;
    private TextView hudStars;
    private TextView hudPoints;
    private TextView hudTimer;
    private View hudLevelButton;
    /**
     * Set only by bind(), so it stays null until the first bind.
     */
    private Activity activity;

    public IslandHudView(Context context) {
        super(context);
        init();
    }

    public IslandHudView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public IslandHudView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.view_island_hud, this);
        hudBackground = findViewById(R.id.hudBackground);
        hudNotchSpace = findViewById(R.id.hudNotchSpace);
        statContainer = findViewById(R.id.statContainer);
        hudStars = findViewById(R.id.hudStars);
        hudPoints = findViewById(R.id.hudPoints);
        hudTimer = findViewById(R.id.hudTimer);
        hudLevelButton = findViewById(R.id.hudLevelButton);
        // The bar starts see-through; only setBackgroundAlpha() makes the background show, and
        // clearHud() puts it back to 0.
        hudBackground.setAlpha(0f);
        // The HUD only posts the event, with place ISLAND and the "island" tag; it does not react
        // to the tap itself.
        hudTimer.setOnClickListener(v -> ServiceBus.triggerEvent(new TimerClickEvent(TimerClickEvent.Place.ISLAND, "island")));
        hudLevelButton.setOnClickListener(v -> {
            // The check also fails while activity is still null, so a tap before bind() does
            // nothing.
            if (activity instanceof BaseIslandActivity) {
                ((BaseIslandActivity) activity).showMapFragment();
            }
        });
    }

    /**
     * Stars are the average collected-star percentage of the island's lesson thematics. The timer
     * shows only for non-PRO users with a lesson-time limit.
     */
    public void bind(IslandDTO islandDTO, Activity activity) {
        this.activity = activity;
        // Only lesson thematics with a statistic count: MONSTER_2 and thematics without statistics
        // are skipped, so they neither add to the sum nor lower the average.
        int sum = 0;
        int count = 0;
        if (islandDTO != null && islandDTO.getThematics() != null) {
            for (ThematicDTO thematicDTO : islandDTO.getThematics()) {
                if (thematicDTO.getThematicType() != ThematicType.MONSTER_2 && thematicDTO.getStatistic() != null) {
                    sum += thematicDTO.getStatistic().getCollectedStar().getPercentage();
                    count++;
                }
            }
        }
        // Integer division truncates: percentages 100, 80 and 70 give sum 250 and count 3, so 83
        // is shown. With no counted thematics, count is 0 and 0 is shown, with no division by
        // zero.
        hudStars.setText(getResources().getString(R.string.island_hud_stars, count > 0 ? sum / count : 0));
        UserDTO user = XeropanApplication_.getInstance().getCurrentUser();
        // The text is left empty when there is no user or the user has no level.
        hudPoints.setText(user != null && user.getLevel() != null ? String.valueOf(user.getLevel().getPoints()) : "");
        // Only visibility is decided here; the timer text comes from the LessonTimer callbacks.
        boolean showTimer = user != null && user.hasTimeInLessonsLimit() && !user.isPro();
        hudTimer.setVisibility(showTimer ? View.VISIBLE : View.GONE);
    }

    /**
     * Rebinding rereads the current user, so a user who has just become PRO loses the timer.
     */
    public void onProSubscriptionEvent(IslandDTO islandDTO, Activity activity) {
        bind(islandDTO, activity);
    }

    public void startLookingForRestartTime() {
        // Each callback writes its string straight into the timer text. A session restart empties
        // it until the next tick arrives.
        LessonTimer_.getInstance_(getContext()).startLookingForRestartTimer(new LessonTimer.LessonTimerCallback() {
            @Override
            public void provideInitialAvailableTime(String time) {
                hudTimer.setText(time);
            }

            @Override
            public void onAvailableTimeTick(String availableTime) {
                hudTimer.setText(availableTime);
            }

            @Override
            public void onSessionRestarted() {
                hudTimer.setText("");
            }

            @Override
            public void onRemainingTimeUntilSessionRestartTick(String timeUntilSessionRestarts) {
                hudTimer.setText(timeUntilSessionRestarts);
            }
        }, "island");
    }

    public void stopLookingForRestartTime() {
        // Stops the callbacks started by startLookingForRestartTime(), so the two calls should be
        // paired.
        LessonTimer_.getInstance_(getContext()).stopLookingForRestartTimer();
    }

    public void prepareForNotch(int notchSize) {
        // A changed height in the layout params takes effect only after requestLayout().
        hudNotchSpace.getLayoutParams().height = notchSize;
        hudNotchSpace.requestLayout();
    }

    public void setHudVisibility(boolean visible) {
        // INVISIBLE keeps the bar's space in the layout, which GONE would give up.
        setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setBackgroundAlpha(float alpha) {
        hudBackground.setAlpha(alpha);
    }

    /**
     * Empties the HUD before another island is bound.
     */
    public void clearHud() {
        // The timer's visibility and text are left as they were; only bind() and the timer
        // callbacks change them.
        hudStars.setText("");
        hudPoints.setText("");
        hudBackground.setAlpha(0f);
    }

    /**
     * The stars and points, which the first-thematic tutorial leaves uncovered.
     */
    public View getStatContainer() {
        return statContainer;
    }
}
