/*
 * Lists a thematic's lessons and starts them. init shows four skeleton rows and fetches the
 * thematic in the background; bind replaces them with the real lessons, or handleFetchError shows
 * the retry button and an error dialog. Lesson and info taps arrive as bus events: a lesson goes
 * to LessonManager under RESOLVE_LESSON, and info opens LessonDetailsActivity for a result under
 * the same code, so either return refetches the list. For non-PRO users with a time limit, a
 * LessonTimer watches for the session restart while the screen is resumed; a PRO purchase drops
 * the timer and refetches.
 */
package com.application.xeropan;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.application.xeropan.adapters.LessonRecyclerAdapter;
import com.application.xeropan.core.XActivity;
import com.application.xeropan.core.event.OpenLessonEvent;
import com.application.xeropan.core.event.OpenLessonInfoEvent;
import com.application.xeropan.core.event.ProSubscriptionEvent;
import com.application.xeropan.fragments.TitleBar;
import com.application.xeropan.models.dto.LessonDTO;
import com.application.xeropan.models.dto.LessonGroupDTO;
import com.application.xeropan.models.dto.ThematicDTO;
import com.application.xeropan.models.enums.SubscriptionState;
import com.application.xeropan.models.viewmodel.LessonVM;
import com.application.xeropan.modules.LessonManager;
import com.application.xeropan.modules.tooltip.TooltipManager;
import com.application.xeropan.modules.tooltip.TooltipType;
import com.application.xeropan.presentation.SimpleSuccessCallback;
import com.application.xeropan.tests.LessonTimer;
import com.application.xeropan.tests.LessonTimer_;
import com.application.xeropan.utils.DialogErrorMessageAdapter;
import com.application.xeropan.utils.DialogMessage;
import com.application.xeropan.utils.ProPopUpFactory;
import com.application.xeropan.utils.UiUtils;
import com.application.xeropan.views.LessonRecommendationsView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.FragmentById;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The lessons of a thematic, started from its card on the island (extra id = the thematic id,
 * illustrationName = its picture). Shows the thematic's picture and name, its lessons (stars,
 * lock) and below them the follow-us block. Tapping a lesson starts it; a locked lesson offers PRO.
 * The info button opens the lesson details. The list is fetched again when the screen comes back
 * from a lesson, after a purchase and when the free lesson time starts again.
 */
@EActivity(R.layout.activity_lesson_list)
public class LessonListActivity extends XActivity {

    /**
     * Request code of the lessons started from this list.
     */
    public static final int RESOLVE_LESSON = 4100;
    /**
     * Placeholder rows shown until the first reply; onOpenLessonEvent ignores taps on them.
     */
    private static final int SKELETON_COUNT = 4;
    /**
     * Milliseconds between the first successful bind and the tooltip task.
     */
    private static final long TOOLTIP_DELAY = 300L;
    /**
     * Milliseconds between a session restart and the refresh task.
     */
    private static final long RESTART_REFRESH_DELAY = 200L;

    /**
     * Thematic id; also passed as the thematic to started lessons and to the details screen.
     */
    @Extra
    protected int id;

    @Extra
    protected String illustrationName;

    @Bean
    protected LessonManager lessonManager;

    @Bean
    protected TooltipManager tooltipManager;

    @FragmentById
    protected TitleBar titleBar;

    @ViewById
    protected RelativeLayout root;
    @ViewById
    protected ImageView thematicIllustration;
    @ViewById
    protected TextView thematicName;
    @ViewById
    protected RecyclerView lessonListRecyclerView;
    @ViewById
    protected ProgressBar lessonListLoading;
    @ViewById
    protected TextView lessonListRetryButton;
    @ViewById
    protected LessonRecommendationsView lessonRecommendationsView;
    @ViewById
    protected FrameLayout tooltipContainer;
    @ViewById
    protected RelativeLayout shopContainer;

    /**
     * Created once in init; later binds swap its data instead of building a new adapter.
     */
    protected LessonRecyclerAdapter adapter;
    /**
     * Blocks a second start until the screen resumes or the lesson turns out locked.
     */
    private boolean openLessonEnabled = true;
    /**
     * Set on the first successful bind so the tooltip task is posted once per screen instance;
     * later refreshes skip it.
     */
    private boolean initialized;

    @AfterViews
    protected void init() {
        titleBar.init(this, "");
        // The same illustration resource is handed to the recommendations view below.
        thematicIllustration.setImageResource(UiUtils.getThematicResByIllustrationName(this, illustrationName));

        List<LessonDTO> skeleton = new ArrayList<>();
        for (int i = 0; i < SKELETON_COUNT; i++) {
            skeleton.add(new LessonDTO(true));
        }
        // The adapter takes groups, so the skeleton rows are wrapped in a single group by
        // createGroup.
        adapter = new LessonRecyclerAdapter(this, Collections.singletonList(createGroup(skeleton)),
                LessonRecyclerAdapter.ItemLocation.ON_LESSON_LIST);
        lessonListRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        lessonListRecyclerView.setNestedScrollingEnabled(false);
        lessonListRecyclerView.setAdapter(adapter);

        lessonListRetryButton.setOnClickListener(new LessonListRetryClickListener(this));

        lessonRecommendationsView.setOnIsland(false);
        lessonRecommendationsView.setLessonRecommendationsManager(new LockedLessonClickListener(this));
        lessonRecommendationsView.setThematicRes(UiUtils.getThematicResByIllustrationName(this, illustrationName));
        lessonRecommendationsView.bindForFollowUs();

        // First fetch; until it answers, the skeleton rows stay on screen.
        fetchThematic();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-enables lesson taps after returning from a lesson or shop.
        openLessonEnabled = true;
        // Only non-PRO users with a lessons time limit watch for a restart; the timer is created
        // lazily and reused across resumes.
        if (lessonTimerAvailable()) {
            if (lessonTimer == null) {
                lessonTimer = LessonTimer_.getInstance_(this);
            }
            startLookingForAvailableTime();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops watching while in the background; onResume starts watching again.
        if (lessonTimer != null) {
            lessonTimer.stopLookingForRestartTimer();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Stars and locks may have changed in the lesson.
        if (requestCode == RESOLVE_LESSON) {
            // Refreshes whatever the result code, both for lessons and for the details screen,
            // since both are started with this code.
            refresh();
        }
    }

    private boolean lessonTimerAvailable() {
        // A missing current user counts as no timer.
        return hasTimeInLessonsLimit() && app.getCurrentUser() != null && !app.getCurrentUser().isPro();
    }

    private void startLookingForAvailableTime() {
        if (isFinishing()) {
            return;
        }
        // Only the restart callback is used; the tick callbacks are ignored.
        lessonTimer.startLookingForRestartTimer(new LessonTimer.LessonTimerCallback() {
            @Override
            public void provideInitialAvailableTime(String time) {
            }

            @Override
            public void onAvailableTimeTick(String time) {
            }

            @Override
            public void onSessionRestarted() {
                // Locked lessons may be open again: the list is fetched again shortly after.
                if (!isFinishing()) {
                    new Handler().postDelayed(new LessonListRefreshTask(LessonListActivity.this), RESTART_REFRESH_DELAY);
                }
            }

            @Override
            public void onRemainingTimeUntilSessionRestartTick(String time) {
            }
        }, "lesson_list");
    }

    /**
     * Fetches the thematic's lessons again.
     */
    public void refresh() {
        // A refresh requested while the screen is closing is dropped.
        if (!isFinishing()) {
            fetchThematic();
        }
    }

    /**
     * The retry button (shown after a failed fetch) was tapped.
     */
    public void onRetryClick(View view) {
        // Reacts only to the retry button's id and swaps it for the progress bar while the fetch
        // runs.
        if (view.getId() == R.id.lessonListRetryButton) {
            lessonListRetryButton.setVisibility(View.GONE);
            lessonListLoading.setVisibility(View.VISIBLE);
            fetchThematic();
        }
    }

    /**
     * Runs once the first list is on screen: the thematic tooltip, the first time only.
     */
    public void showThematicTooltipIfNeeded() {
        // tooltipManager.shouldShow decides whether the thematic tooltip is still due.
        if (!isFinishing() && tooltipManager.shouldShow(TooltipType.THEMATIC_LESSON)) {
            tooltipManager.createTooltip(this, TooltipType.THEMATIC_LESSON, tooltipContainer);
        }
    }

    /**
     * The retry of the error dialog.
     */
    public void onRetry() {
        refresh();
    }

    /**
     * A locked lesson of the recommendations block was tapped.
     */
    public void handleLockedLessonClick() {
        // The recommendations block always uses the catalogue popup, whatever the lesson's kind.
        initAndShowProPopup(ProPopUpFactory.Type.CATALOGUE_PRO, shopContainer);
    }

    @Background
    void fetchThematic() {
        // The reply goes to bind or handleFetchError, both annotated @UiThread.
        webServerService.getThematic(id, new Callback<ThematicDTO>() {
            @Override
            public void success(ThematicDTO thematicDTO, Response response) {
                bind(thematicDTO);
            }

            @Override
            public void failure(RetrofitError error) {
                // Uses the cause's text when present; a null error or cause gives an empty
                // message.
                handleFetchError(error != null && error.getCause() != null ? error.getCause().toString() : "");
            }
        });
    }

    @UiThread
    void bind(ThematicDTO thematic) {
        // A reply that lands while the screen is closing is dropped.
        if (isFinishing()) {
            return;
        }
        // Both indicators are hidden first; a null body then takes the error path, which shows
        // retry again.
        lessonListLoading.setVisibility(View.GONE);
        lessonListRetryButton.setVisibility(View.GONE);
        if (thematic == null) {
            handleFetchError("");
            return;
        }
        titleBar.setTitle(thematic.getName());
        thematicName.setText(thematic.getName());
        // A missing lesson list becomes empty, so the skeleton rows vanish and no rows remain.
        List<LessonDTO> lessons = thematic.getLessons() != null ? thematic.getLessons() : new ArrayList<LessonDTO>();
        adapter.refreshData(Collections.singletonList(createGroup(lessons)));
        adapter.notifyDataSetChanged();
        // Schedules the tooltip only after the first real list is bound.
        if (!initialized) {
            initialized = true;
            new Handler().postDelayed(new LessonListTooltipRunnable(this), TOOLTIP_DELAY);
        }
    }

    @UiThread
    void handleFetchError(String message) {
        if (isFinishing()) {
            return;
        }
        lessonListLoading.setVisibility(View.GONE);
        lessonListRetryButton.setVisibility(View.VISIBLE);
        // The dialog's retry goes through the callback object and is skipped when the screen is
        // closing.
        final SimpleSuccessCallback retry = new LessonListRetryCallback(this);
        handleError(new DialogMessage(message, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
            @Override
            public void onRetry() {
                if (!isFinishing()) {
                    retry.success();
                }
            }
        }));
    }

    @Subscribe
    public void onOpenLessonEvent(OpenLessonEvent event) {
        // Ignores skeleton rows, taps while a start is pending and events while isStarted is
        // false.
        if (event == null || event.getLesson() == null || event.getLesson().isSkeleton() || !openLessonEnabled || !isStarted()) {
            return;
        }
        // Cleared again by onResume or a lock reply.
        openLessonEnabled = false;
        // Sends no assignment, no classmates results and no classroom, only the thematic id; the
        // return under RESOLVE_LESSON refreshes the list.
        lessonManager.startLesson(this, event.getLesson(), RESOLVE_LESSON, new LessonManager.LessonCallback() {
            @Override
            public void onLessonLocked() {
                openLessonEnabled = true;
                // The popup type is chosen from the tapped lesson.
                initAndShowProPopup(ProPopUpFactory.getProPopupTypeByLessonType(event.getLesson()), shopContainer);
            }

            @Override
            public void onLessonStarted() {
            }
        }, null, false, null, id);
    }

    @Subscribe
    public void onOpenLessonInfoEvent(OpenLessonInfoEvent event) {
        if (event == null || event.getLesson() == null || !isStarted()) {
            return;
        }
        LessonVM lesson = event.getLesson();
        // lessonLocked is true when the state is missing or LOCKED, and completed when the best
        // result is above 0; using RESOLVE_LESSON both as parentRequestCode and as the request
        // code makes the details screen's return refresh this list.
        LessonDetailsActivity_.intent(this)
                .lessonId(lesson.getId())
                .lessonType(lesson.getLessonType())
                .lessonName(lesson.getName())
                .thematicId(id)
                .lessonCompleted(lesson.getBestResult() > 0)
                .lessonLocked(lesson.getSubscriptionState() == null || lesson.getSubscriptionState().equals(SubscriptionState.LOCKED))
                .parentRequestCode(RESOLVE_LESSON)
                .startForResult(RESOLVE_LESSON);
    }

    @Subscribe
    public void onProSubscriptionEvent(ProSubscriptionEvent event) {
        // Stopping and nulling the timer means onResume makes a new one only if
        // lessonTimerAvailable still holds.
        if (lessonTimer != null) {
            lessonTimer.stopLookingForRestartTimer();
            lessonTimer = null;
        }
        // Refetches so locks reflect the new subscription.
        refresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes any tooltip views added to the container.
        if (tooltipManager != null) {
            tooltipManager.removeTooltipViews(tooltipContainer);
        }
    }

    /**
     * Wraps the lessons in one group, the shape the adapter takes for both skeleton and real rows.
     */
    private static LessonGroupDTO createGroup(List<LessonDTO> lessons) {
        LessonGroupDTO group = new LessonGroupDTO();
        group.setLessons(lessons);
        return group;
    }
}
