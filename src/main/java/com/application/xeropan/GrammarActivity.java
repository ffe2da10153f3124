/*
 * An Android screen that lists grammar lessons in 13 swipeable tabs, one per level from 0 to 12,
 * and lets the user search across them by keyword. Loading happens in two stages. fetchSkeleton
 * gets an outline of all grammars, and fillSkeleton hands it to grammarDataProvider and starts
 * per-level loading; then fetchPage and fillLevel fill in the full data for each tab as it is
 * selected. Network calls run in @Background methods and pass their results to @UiThread fill
 * methods. Searching swaps the tabbed layout for a single results page with an animation, tracked
 * by isSearching, while ServiceBus subscribers open lessons or lesson details, react to a pro
 * subscription and re-link the search results fragment.
 */
package com.application.xeropan;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.application.xeropan.classroom.utils.AssignmentUtils;
import com.application.xeropan.core.ServiceBus;
import com.application.xeropan.core.XActivity;
import com.application.xeropan.core.event.GrammarSearchResultSubscriberErrorEvent;
import com.application.xeropan.core.event.OpenGrammarLessonEvent;
import com.application.xeropan.core.event.OpenLessonInfoEvent;
import com.application.xeropan.core.event.ProSubscriptionEvent;
import com.application.xeropan.fragments.GrammarListFragment;
import com.application.xeropan.fragments.GrammarListFragment_;
import com.application.xeropan.fragments.TitleBar;
import com.application.xeropan.interfaces.SearchInTitleListener;
import com.application.xeropan.models.dto.GrammarsByIdRequestDTO;
import com.application.xeropan.models.dto.GrammarsDTO;
import com.application.xeropan.models.dto.LessonDTO;
import com.application.xeropan.models.enums.SubscriptionState;
import com.application.xeropan.models.viewmodel.LessonVM;
import com.application.xeropan.modules.GrammarDataProvider;
import com.application.xeropan.modules.LessonManager;
import com.application.xeropan.modules.tooltip.TooltipListener;
import com.application.xeropan.modules.tooltip.TooltipManager;
import com.application.xeropan.modules.tooltip.TooltipType;
import com.application.xeropan.tests.LessonTimer;
import com.application.xeropan.tests.LessonTimer_;
import com.application.xeropan.tests.view.GrammarSearchEmptyView;
import com.application.xeropan.utils.AnimationHelper;
import com.application.xeropan.utils.ProPopUpFactory;
import com.application.xeropan.utils.ScrollStateSwitcherViewPager;
import com.application.xeropan.utils.UiUtils;
import com.google.android.material.appbar.AppBarLayout;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.Bundler;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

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
 * The activity is also the SearchInTitleListener, so search, searchOpened, searchClosed and
 * searchTextCleared below are its side of the title bar's search.
 */
@EActivity(R.layout.activity_grammar)
public class GrammarActivity extends XActivity implements SearchInTitleListener {

    @FragmentById
    protected TitleBar titleBar;
    @ViewById
    protected RelativeLayout root;
    @ViewById
    protected ScrollStateSwitcherViewPager viewPager;
    @ViewById
    protected SmartTabLayout smartTabLayout;
    @ViewById
    protected AppBarLayout appBarLayout;
    @ViewById
    protected FrameLayout titleBarContainer;
    @ViewById
    protected FrameLayout tooltipContainer;

    /**
     * Becomes true only once fillSkeleton has stored the skeleton and attached the page listener;
     * before that, onResume has nothing to refresh.
     */
    boolean initialized = false;
    /**
     * Set by a failed skeleton request so that the next onResume clears it and calls fetchSkeleton
     * again, once per failure.
     */
    private boolean skeletonLoadFailed = false;
    /**
     * Tabs run from FIRST_TAB_POSITION to LAST_TAB_POSITION inclusive, giving 13 pages.
     * LAST_TAB_POSITION is also used as the raised offscreen page limit, and a limit of 12 keeps
     * all 13 pages alive from any position.
     */
    private static final int FIRST_TAB_POSITION = 0;
    private static final int LAST_TAB_POSITION = 12;
    /**
     * Vertical translation that slides the tab strip up out of view while the single search page
     * is shown.
     */
    private static final int TAB_BAR_OFFSET = -200;

    private static final int SCREEN_SWITCH_ANIM_TIME = 400;
    /**
     * True while the single-page search layout is shown. showSinglePageLayout returns early when
     * it is already true, and searchTextCleared returns early when it is false, so repeated calls
     * don't restart the transitions.
     */
    private boolean isSearching = false;

    @Bean
    GrammarDataProvider grammarDataProvider;

    @ViewById
    RelativeLayout searchResultContainer;
    @ViewById
    RelativeLayout singlePageLayout;
    @ViewById
    RelativeLayout multiPageLayout;
    @ViewById
    GrammarSearchEmptyView searchEmptyView;
    @FragmentById
    GrammarListFragment searchResultsFragment;
    @ViewById
    protected RelativeLayout shopContainer;

    /**
     * Both animator sets are kept in fields so that the opposite transition can cancel one that is
     * still running before it starts its own.
     */
    private AnimatorSet singlePageAnimations;
    private AnimatorSet multiPageAnimations;
    /**
     * Makes the offscreen limit increase in fetchPage happen only after the first successful page
     * load, and only once.
     */
    private boolean viewPagerLimitIncreased;

    /**
     * Tab that opens first. onPageSelected overwrites it, so refreshData always reloads the tab
     * currently on screen.
     */
    @Extra
    int level;

    protected FragmentPagerItemAdapter adapter;

    @Bean
    TooltipManager tooltipManager;

    @Bean
    LessonManager lessonManager;

    /**
     * Cleared as soon as a lesson start is requested, so a second tap cannot start another lesson.
     * It is set again in onLessonLocked and in onResume.
     */
    private boolean openLessonEnabled = true;

    @Override
    public void finish() {
        super.finish();
        // Replaces the default exit transition with the fade pair; it is called right after
        // super.finish().
        overridePendingTransition(R.anim.skills_fade_in, R.anim.skills_fade_out);
    }

    @Override
    public void hideSearchKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = this.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(this);
        }
        // getSystemService can return null, so the keyboard is hidden only when a manager was
        // obtained.
        if(imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @AfterViews
    protected void init() {
        titleBar.init(this, getString(R.string.grammar), this);
        titleBar.addLeftGravityToTitle();

        FragmentPagerItems.Creator creator = FragmentPagerItems.with(this);
        // Builds one tab per level, taking the title from a string resource looked up by name; for
        // example, i = 3 looks up "mapName_island_3". Each fragment receives its level and whether
        // the tooltip is showing at this moment as arguments.
        for (int i = FIRST_TAB_POSITION; i <= LAST_TAB_POSITION; i++) {
            String title = getResources().getString(UiUtils.getStringResName(this,"mapName_island_" + i));
            Bundler bundle = new Bundler();
            bundle.putInt("level", i);
            bundle.putBoolean("tooltipOnScreen", shouldTooltipShow());
            creator.add(title, GrammarListFragment_.class, bundle.get());
        }

        adapter = new FragmentPagerItemAdapter(getSupportFragmentManager(), creator.create());
        viewPager.setAdapter(adapter);
        // Starts at 1, so only neighbouring pages are created before any data exists; fetchPage
        // raises the limit after the first load.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setSwipeAble(true);

        // The requested level is selected before the tab strip is attached, so the strip picks up
        // this position.
        viewPager.setCurrentItem(level);
        smartTabLayout.setViewPager(viewPager);

        if (shouldTooltipShow()) {
            tooltipContainer.setVisibility(View.VISIBLE);
            tooltipManager.createTooltip(this, TooltipType.GRAMMAR, tooltipContainer, new TooltipListener() {
                @Override
                public void okButtonClicked() {
                    // getPage returns null for pages not yet created; those are skipped, and only
                    // existing fragments get their margins reset.
                    for (int i = 0; i < adapter.getCount(); i++){
                        if (adapter.getPage(i) != null){
                            GrammarListFragment fragment = (GrammarListFragment) adapter.getPage(i);
                            fragment.resetDefaultMargin();
                        }
                    }
                }
            }  );
            tooltipManager.setTooltipText(tooltipManager.getGrammarTooltipText(this), tooltipContainer);
        }

        // Skeleton loading begins only after the tabs exist, because its result adds the
        // page-change listener to viewPager.
        fetchSkeleton();

        titleBarContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (titleBarContainer != null) {
                    // The listener removes itself on its first call, so the notch padding is
                    // applied on the first layout pass only and not on every later pass.
                    titleBarContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    if (UiUtils.hasNotch(GrammarActivity.this)) {
                        titleBarContainer.setPadding(titleBarContainer.getPaddingLeft(), UiUtils.getNotchHeight(GrammarActivity.this), titleBarContainer.getPaddingRight(), titleBarContainer.getPaddingBottom());
                    }
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here makes the @Subscribe methods receive events; it is paired with
        // ServiceBus.unregister in onDestroy.
        ServiceBus.register(this);
    }

    private boolean shouldTooltipShow () {
        return tooltipManager.shouldShow(TooltipType.GRAMMAR);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (grammarDataProvider != null) {
            grammarDataProvider.clear();
        }

        // Detaching the adapter and nulling viewPager makes late fillSkeleton and fetchPage
        // callbacks skip their viewPager work through their null checks.
        if (viewPager != null) {
            viewPager.setAdapter(null);
            viewPager = null;
        }

        if (tooltipManager != null) {
            tooltipManager.removeTooltipViews(tooltipContainer);
        }

        adapter = null;

        ServiceBus.unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Once the skeleton is in place, resuming reloads data. If the skeleton request failed,
        // resuming retries it instead.
        if (root != null && initialized) {
            refreshData();
            // Re-enables lesson opening that onOpenGrammarLessonItem disabled when a lesson start
            // was requested.
            openLessonEnabled = true;
        } else if (root != null && skeletonLoadFailed) {
            skeletonLoadFailed = false;
            fetchSkeleton();
        }
    }

    @Subscribe
    public void onProSubscriptionEvent(ProSubscriptionEvent event) {
        // Closes search, marks the provider's data for refresh, and stops and drops the lesson
        // timer. fillLevel creates a new timer only if lessonTimerAvailable still holds.
        titleBar.closeAndResetSearch(false);
        grammarDataProvider.clearDataForRefresh();
        if (lessonTimer != null){
            lessonTimer.stopLookingForRestartTimer();
            lessonTimer = null;
        }
    }

    private void refreshData() {
        // Always reloads the current tab. Search results are fetched again, with resetSearch true,
        // only while the search layout is shown.
        fetchPage(level);
        if (isSearching) {
            fetchSearchResults(true);
        }
    }

    private boolean lessonTimerAvailable() {
        // A timer applies only when hasTimeInLessonsLimit holds and there is a current user who is
        // not pro; a null user gives false.
        return hasTimeInLessonsLimit() && app.getCurrentUser() != null && !app.getCurrentUser().isPro();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopped here; it starts again through onResume, refreshData, fetchPage and then
        // fillLevel, which calls startLookingForAvailableTime.
        if (lessonTimerAvailable() && lessonTimer != null){
            lessonTimer.stopLookingForRestartTimer();
        }
    }

    private void startLookingForAvailableTime() {
        // Does nothing if the activity is closing. Of the callbacks, only resetAfterSessionRestart
        // and onSessionRestarted do anything; the tick and initial-time callbacks are empty.
        if (!isFinishing()){
            LessonTimer.LessonTimerCallback callback = new LessonTimer.LessonTimerCallback() {
                @Override
                public void provideInitialAvailableTime(String time) {
                }

                @Override
                public void onAvailableTimeTick(String time) {
                }

                public void resetAfterSessionRestart() {
                    if (!isFinishing()){
                        titleBar.closeAndResetSearch(false);
                        grammarDataProvider.clearDataForRefresh();
                    }
                }

                @Override
                public void onSessionRestarted() {
                    if (!isFinishing()){
                        Handler handler = new Handler();
                        // The reset is delayed by 200 milliseconds, and GrammarRunnable
                        // checks isFinishing again because the activity may close in that time.
                        handler.postDelayed(new GrammarRunnable(GrammarActivity.this), 200);
                    }
                }

                @Override
                public void onRemainingTimeUntilSessionRestartTick(String remainingTimeUntilNextSession) {
                }

            };
            // Requires lessonTimer to be non-null; fillLevel, the only caller, creates it first
            // when needed.
            lessonTimer.startLookingForRestartTimer(callback, "grammar");
        }
    }

    private void startLoadLevel(int level) {
        Log.d("GRAMMAR_BINDING", "load level " + level);
        // Only levels without complete data are fetched, so swiping back to a loaded tab costs no
        // request. refreshData bypasses this check and calls fetchPage directly.
        if (!grammarDataProvider.hasCompleteData(level)) {
            fetchPage(level);
        }
    }

    @Subscribe
    public void onGrammarSearchResultSubscriberErrorEvent(GrammarSearchResultSubscriberErrorEvent event) {
        // Subscribes the results fragment to the provider's search again and asks the provider to
        // notify it, so the fragment receives the current results.
        if (grammarDataProvider != null && searchResultsFragment != null) {
            grammarDataProvider.subscribeToSearch(searchResultsFragment);
            grammarDataProvider.notifySearchResultSubscriber();
        }
    }

    @Subscribe
    public void onOpenLessonInfoEvent(OpenLessonInfoEvent event) {
        if (event != null && event.getLesson() != null) {
            LessonVM lesson = event.getLesson();

            LessonDetailsActivity_.IntentBuilder_ intentBuilder = LessonDetailsActivity_.intent(GrammarActivity.this)
                    .lessonId(lesson.getId())
                    .assignmentId(AssignmentUtils.getSafeAssignmentId(event.getAssignment()))
                    .classRoomCode(AssignmentUtils.getSafeClassCodeFromAssignment(event.getAssignment()))
                    .showClassMatesResults(AssignmentUtils.getSafeShowClassmatesResultFromAssignment(event.getAssignment()))
                    .lessonType(lesson.getLessonType())
                    .lessonName(lesson.getName());
            // A best result above 0 marks the lesson completed. A null subscription state counts
            // as locked, just like LOCKED.
            intentBuilder.lessonCompleted(lesson.getBestResult() > 0)
                    .lessonLocked(lesson.getSubscriptionState() == null || lesson.getSubscriptionState().equals(SubscriptionState.LOCKED))
                    .start();
        }
    }

    @Subscribe
    public void onOpenGrammarLessonItem(OpenGrammarLessonEvent event) {
        // Lessons flagged as skeleton are ignored, as are taps made while openLessonEnabled is
        // false.
        if (event != null && !event.getLesson().isSkeleton() && openLessonEnabled){
            openLessonEnabled = false;
            lessonManager.startLesson(this,
                    event.getLesson(),
                    12341, new LessonManager.LessonCallback() {
                        @Override
                        public void onLessonStarted() {

                        }

                        @Override
                        public void onLessonLocked() {
                            // Any shop currently shown is cleared before the grammar pro popup is
                            // placed in shopContainer, so the two are never stacked.
                            if (getShop() != null) {
                                forceClearShop();
                            }
                            initAndShowProPopup(ProPopUpFactory.Type.GRAMMAR_PRO,shopContainer);
                            openLessonEnabled = true;
                            hideSearchKeyboard();
                        }
                    },
                    AssignmentUtils.getSafeAssignmentId(event.getAssignment()),
                    AssignmentUtils.getSafeShowClassmatesResultFromAssignment(event.getAssignment()),
                    AssignmentUtils.getSafeClassCodeFromAssignment(event.getAssignment()));
        }
    }

    @org.androidannotations.annotations.UiThread
    void fillSkeleton(List<GrammarsDTO> grammars) {
        // Both are checked because onDestroy clears the provider and nulls viewPager, and a
        // response can arrive after that.
        if (grammarDataProvider != null && viewPager != null) {
            grammarDataProvider.initSkeleton(grammars);

            // The listener is added only after the skeleton is stored, so selecting a page cannot
            // start a level load before the provider has the outline.
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

                @Override
                public void onPageSelected(int position) {
                    level = position;
                    startLoadLevel(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {}
            });
            // Loads the tab selected in init, because the listener was added after setCurrentItem
            // and so was never called for it.
            startLoadLevel(level);
            initialized = true;
        }
    }

    @org.androidannotations.annotations.UiThread
    void fillLevel(int level, GrammarsDTO grammarsDTO) {
        // After the full level data is stored, the timer is created on first use and told to start
        // looking each time a page loads successfully.
        grammarDataProvider.initFullData(level, grammarsDTO);

        if (lessonTimerAvailable()) {
            if (lessonTimer == null) {
                lessonTimer = LessonTimer_.getInstance_(this);
            }
            startLookingForAvailableTime();
        }


    }

    @org.androidannotations.annotations.UiThread
    void fillSearchResult(List<LessonDTO> result) {
        // Stores the lesson details for the current search results in the provider.
        grammarDataProvider.initFullData(result);
    }

    @Background
    void fetchSkeleton() {
        // Any failure sets skeletonLoadFailed before the error is reported, so onResume can retry
        // the request.
        webServerService.getGrammars(new Callback<List<GrammarsDTO>>() {
            @Override
            public void success(List<GrammarsDTO> grammars, Response response) {
                fillSkeleton(grammars);
            }

            @Override
            public void failure(RetrofitError error) {
                skeletonLoadFailed = true;
                handleError(error);
            }
        });
    }

    /**
     * The error is always logged; the toast is shown only if the activity is not finishing.
     */
    private void handleError(RetrofitError error) {
        Log.e("GRAMMAR_BINDING", "request failed", error);
        if (!isFinishing()) {
            Toast.makeText(this, error.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void search(String keyword) {
        // The provider's search returns the number of matches. If there is at least one match, the
        // results container is shown and details are fetched; if there are none, the empty view is
        // shown. The layout switches to the single search page in both cases.
        if (grammarDataProvider.search(keyword) > 0) {
            searchEmptyView.setVisibility(View.GONE);
            searchResultContainer.setVisibility(View.VISIBLE);
            fetchSearchResults(false);
        } else {
            searchEmptyView.setVisibility(View.VISIBLE);
            searchResultContainer.setVisibility(View.GONE);
            titleBar.showShadow();
        }
        showSinglePageLayout();
    }

    @org.androidannotations.annotations.Background
    void fetchSearchResults(boolean resetSearch) {
        // No request is sent when the filtered id list is empty, for example when nothing matches.
        List<Integer> grammarIds = grammarDataProvider.getFilteredIdList(resetSearch);

        if (grammarIds.isEmpty()) {
            return;
        }

        webServerService.getGrammarsForIdList(new GrammarsByIdRequestDTO(grammarIds), new Callback<List<LessonDTO>>() {
            @Override
            public void success(List<LessonDTO> grammarsResult, Response response) {
                fillSearchResult(grammarsResult);
            }

            @Override
            public void failure(RetrofitError error) {
                handleError(error);
            }
        });
    }

    @Background
    public void fetchPage(final int pageLevel) {
        webServerService.getGrammarsForLevel(pageLevel, new Callback<GrammarsDTO>() {
            @Override
            public void success(GrammarsDTO grammars, Response response) {
                fillLevel(pageLevel, grammars);
                // After the first successful page load, the limit rises to 12, so all 13 pages
                // stay alive from then on; the flag stops this from repeating.
                if (!viewPagerLimitIncreased && viewPager != null) {
                    viewPager.setOffscreenPageLimit(LAST_TAB_POSITION);
                    viewPagerLimitIncreased = true;
                }
            }

            @Override
            public void failure(RetrofitError error) {
                handleError(error);
            }
        });
    }


    @Override
    public void searchOpened() {

    }

    @Override
    public void searchClosed() {

    }

    @Override
    public void searchTextCleared() {
        // Leaves search mode only if it is active; otherwise the tabbed layout is already showing.
        if (!isSearching) {
            return;
        }
        if (singlePageAnimations != null && singlePageAnimations.isRunning()) {
            singlePageAnimations.cancel();
        }
        multiPageAnimations = new AnimatorSet();

        // The tab strip slides from -200 back to 0 while the single page fades out and the tabbed
        // pages fade in, all together over 400 ms. If the opposite transition is still running, it
        // was cancelled just before.
        ObjectAnimator animTabs = ObjectAnimator.ofFloat(smartTabLayout, "translationY", TAB_BAR_OFFSET, 0);
        animTabs.setDuration(SCREEN_SWITCH_ANIM_TIME);
        animTabs.setInterpolator(new AccelerateDecelerateInterpolator());

        multiPageAnimations.playTogether(animTabs,
                AnimationHelper.buildAlphaFadeOutAnimation(singlePageLayout, SCREEN_SWITCH_ANIM_TIME),
                AnimationHelper.buildAlphaFadeInAnimation(multiPageLayout, SCREEN_SWITCH_ANIM_TIME));
        multiPageAnimations.start();
        titleBar.hideShadow();
        isSearching = false;
    }

    private void showSinglePageLayout() {
        if (isSearching) {
            return;
        }
        if (multiPageAnimations != null && multiPageAnimations.isRunning()) {
            multiPageAnimations.cancel();
        }
        singlePageAnimations = new AnimatorSet();

        // The reverse of searchTextCleared: the tab strip slides from 0 up to -200 while the
        // single search page fades in over the tabbed pages.
        ObjectAnimator animTabs = ObjectAnimator.ofFloat(smartTabLayout, "translationY", 0, TAB_BAR_OFFSET);
        animTabs.setDuration(SCREEN_SWITCH_ANIM_TIME);
        animTabs.setInterpolator(new AccelerateDecelerateInterpolator());


        singlePageAnimations.playTogether(animTabs,
                AnimationHelper.buildAlphaFadeInAnimation(singlePageLayout, SCREEN_SWITCH_ANIM_TIME),
                AnimationHelper.buildAlphaFadeOutAnimation(multiPageLayout, SCREEN_SWITCH_ANIM_TIME));
        singlePageAnimations.start();
        titleBar.showShadow();
        isSearching = true;
    }

}
