/*
 * Shows one of two contents in the same title, description, list and button widgets: the island's
 * bonus lessons or a follow-us block. bindForBonusLessons rebuilds one row per lesson and hides
 * the button, while bindForFollowUs empties and hides the list and shows a share button, so the
 * two binds can follow each other in any order. A row tap fires an event on the ServiceBus and
 * asks LessonManager to start the lesson. A locked result goes to the island's shop or to the
 * manager, depending on onIsland and the kind of context.
 */
package com.application.xeropan.views;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.xeropan.R;
import com.application.xeropan.android.XeropanApplication_;
import com.application.xeropan.core.ServiceBus;
import com.application.xeropan.core.event.LessonRecommendationItemViewClickedEvent;
import com.application.xeropan.game.BaseIslandActivity;
import com.application.xeropan.models.dto.LessonDTO;
import com.application.xeropan.models.dto.UserDTO;
import com.application.xeropan.modules.LessonManager;
import com.application.xeropan.modules.LessonManager_;

import java.util.List;

/**
 * A block below the thematics: either the island's bonus lessons (a row per lesson, a tap starts
 * it) or the follow-us block (shares the app with the user's invitation code).
 */
public class LessonRecommendationsView extends LinearLayout {

    /**
     * Receives locked-lesson taps that the island shop does not handle.
     */
    public interface LessonRecommendationsManager {
        void onLockedLessonClick();
    }

    /**
     * Request code handed to LessonManager.startLesson with every bonus lesson start.
     */
    private static final int BONUS_LESSON_REQUEST_CODE = 5101;

    private ImageView recommendationsImage;
    private TextView recommendationsTitle;
    private TextView recommendationsDescription;
    private LinearLayout recommendationsList;
    private TextView recommendationsButton;

    /**
     * False by default, so locked taps go to the manager until setOnIsland(true) is called.
     */
    private boolean onIsland;
    /**
     * May stay null; then a locked tap off the island does nothing.
     */
    private LessonRecommendationsManager lessonRecommendationsManager;

    public LessonRecommendationsView(Context context) {
        super(context);
        init();
    }

    public LessonRecommendationsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LessonRecommendationsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The layout is attached to this view, so the lookups below search the freshly inflated
     * children.
     */
    private void init() {
        setOrientation(VERTICAL);
        inflate(getContext(), R.layout.view_lesson_recommendations, this);
        recommendationsImage = findViewById(R.id.recommendationsImage);
        recommendationsTitle = findViewById(R.id.recommendationsTitle);
        recommendationsDescription = findViewById(R.id.recommendationsDescription);
        recommendationsList = findViewById(R.id.recommendationsList);
        recommendationsButton = findViewById(R.id.recommendationsButton);
    }

    /**
     * On the island a locked lesson opens the hub's shop; elsewhere the manager handles it.
     */
    public void setOnIsland(boolean onIsland) {
        this.onIsland = onIsland;
    }

    public void setLessonRecommendationsManager(LessonRecommendationsManager lessonRecommendationsManager) {
        this.lessonRecommendationsManager = lessonRecommendationsManager;
    }

    public void setThematicRes(int thematicRes) {
        recommendationsImage.setImageResource(thematicRes);
    }

    public void bindForFollowUs() {
        // Drops rows from an earlier bonus bind, along with their click listeners.
        recommendationsList.removeAllViews();
        recommendationsList.setVisibility(View.GONE);
        recommendationsTitle.setText(R.string.follow_us_title);
        recommendationsDescription.setText(R.string.follow_us_description);
        recommendationsButton.setVisibility(View.VISIBLE);
        recommendationsButton.setText(R.string.follow_us_button);
        // Each call replaces the button's previous listener, including none left from a bonus
        // bind.
        recommendationsButton.setOnClickListener(v -> shareApp());
    }

    private void shareApp() {
        UserDTO user = XeropanApplication_.getInstance().getCurrentUser();
        // Falls back to an empty code when there is no user or no code, so the message format
        // still gets an argument.
        String code = user != null && user.getInvitationCode() != null ? user.getInvitationCode() : "";
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.follow_us_share_message, code));
        // The system chooser is titled with the button's own text and is started from this view's
        // context.
        getContext().startActivity(Intent.createChooser(intent, getResources().getString(R.string.follow_us_button)));
    }

    public void bindForBonusLessons(List<LessonDTO> bonusLessons, String description) {
        recommendationsTitle.setText(R.string.bonus_lessons_title);
        recommendationsDescription.setText(description);
        recommendationsButton.setVisibility(View.GONE);
        // Clears the previous rows so that binding again does not duplicate them; an empty list
        // leaves the list visible but blank.
        recommendationsList.removeAllViews();
        recommendationsList.setVisibility(View.VISIBLE);
        for (final LessonDTO lesson : bonusLessons) {
            // Inflated with the list as parent but not attached, so the row gets the list's layout
            // params; the cast requires the row layout's root to be a TextView.
            TextView row = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.view_lesson_recommendation_row, recommendationsList, false);
            row.setText(lesson.getName());
            // Each row's lambda captures its own lesson.
            row.setOnClickListener(v -> startLesson(lesson));
            recommendationsList.addView(row);
        }
    }

    private void startLesson(LessonDTO lesson) {
        // The event is fired on every tap, before the start request and whatever its outcome.
        ServiceBus.triggerEvent(new LessonRecommendationItemViewClickedEvent());
        LessonManager_.getInstance_(getContext()).startLesson(getContext(), lesson, BONUS_LESSON_REQUEST_CODE, new LessonManager.LessonCallback() {
            @Override
            public void onLessonLocked() {
                // Both the flag and an island activity context are needed; if onIsland is true but
                // the context is not a BaseIslandActivity, the tap falls through to the manager.
                if (onIsland && getContext() instanceof BaseIslandActivity) {
                    ((BaseIslandActivity) getContext()).showShop();
                } else if (lessonRecommendationsManager != null) {
                    lessonRecommendationsManager.onLockedLessonClick();
                }
            }

            @Override
            public void onLessonStarted() {
                // The lesson screen takes over; the block stays as it is.
            }
        });
    }
}
