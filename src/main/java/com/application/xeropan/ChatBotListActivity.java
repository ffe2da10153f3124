/*
 * Shows the chatbot lessons as 13 swipeable tab pages, one per level from 0 to 12, and opens a
 * lesson or its details when the fragments post events on the ServiceBus. Loading happens in two
 * stages: fetchSkeleton gets the group list in the background and fillSkeleton passes it to the
 * data provider on the UI thread. After that, startLoadLevel fetches a level's full data through
 * fetchPage, and fillLevel stores it only when the provider lacks it. The flags refreshInProgress
 * and needToUnlockAllLessons link refreshes with pro-subscription and timer unlock requests, so an
 * unlock that arrives during a load waits until that load ends. The lessonCanBeOpen flag blocks a
 * second lesson start until the first one reports back.
 */
package com.application.xeropan;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.application.xeropan.classroom.model.AssignmentDTO;
import com.application.xeropan.classroom.utils.AssignmentUtils;
import com.application.xeropan.core.ServiceBus;
import com.application.xeropan.core.XActivity;
import com.application.xeropan.core.event.OpenLessonEvent;
import com.application.xeropan.core.event.OpenLessonInfoEvent;
import com.application.xeropan.core.event.ProSubscriptionEvent;
import com.application.xeropan.fragments.ChatBotListFragment_;
import com.application.xeropan.fragments.GrammarListFragment;
import com.application.xeropan.fragments.TitleBar;
import com.application.xeropan.models.DialogItemVM;
import com.application.xeropan.models.dto.ChatBotGroupsDTO;
import com.application.xeropan.models.dto.LessonDTO;
import com.application.xeropan.models.enums.LessonType;
import com.application.xeropan.models.enums.SubscriptionState;
import com.application.xeropan.models.viewmodel.LessonVM;
import com.application.xeropan.modules.ChatBotGroupDataProvider;
import com.application.xeropan.modules.LessonManager;
import com.application.xeropan.modules.tooltip.TooltipManager;
import com.application.xeropan.modules.tooltip.TooltipType;
import com.application.xeropan.tests.LessonTimer;
import com.application.xeropan.tests.LessonTimer_;
import com.application.xeropan.tests.view.GrammarSearchEmptyView;
import com.application.xeropan.utils.AnimationHelper;
import com.application.xeropan.utils.DialogErrorMessageAdapter;
import com.application.xeropan.utils.DialogMessage;
import com.application.xeropan.utils.ProPopUpFactory;
import com.application.xeropan.utils.ScrollStateSwitcherViewPager;
import com.application.xeropan.utils.SimplePopupHelper;
import com.application.xeropan.utils.UXDialogManager;
import com.application.xeropan.utils.UiUtils;
import com.google.android.material.appbar.AppBarLayout;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.ogaclejapan.smarttablayout.utils.v4.Bundler;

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
import org.jdeferred.Deferred;
import org.jdeferred.DeferredManager;
import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DefaultDeferredManager;
import org.jdeferred.impl.DeferredObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EActivity(R.layout.activity_grammar)
public class ChatBotListActivity extends XActivity {

    private static final long SEARCH_KEYSTROKE_DELAY = 600;
    /**
     * Vertical pixel offset the tab bar slides to when the layouts switch; the value is negative,
     * so the bar moves up, off its resting position of 0.
     */
    private static final int TAB_BAR_OFFSET = -200;

    /**
     * Integer passed to LessonManager.startLesson with every chatbot launch from this screen.
     */
    private static final int START_CHATBOT = 300;
    /**
     * Duration in milliseconds of each animator in the layout-switch sets, including the slide and
     * both fades.
     */
    private static final int SCREEN_SWITCH_ANIM_TIME = 400;
    
    /**
     * Holds the 13 level pages built in init; the view pager and the tab strip both read it.
     */
    protected FragmentPagerItemAdapter adapter;

    /**
     * Page index to show first. It is overwritten whenever the user selects a page, and
     * refreshData reloads whichever level it names.
     */
    @Extra
    int level;

    @Bean
    protected LessonManager lessonManager;

    @ViewById
    protected RelativeLayout root;

    @ViewById
    RelativeLayout searchResultContainer;

    @FragmentById
    protected TitleBar titleBar;
    @ViewById
    protected FrameLayout titleBarContainer;

    @ViewById
    protected SmartTabLayout smartTabLayout;

    @ViewById
    protected ScrollStateSwitcherViewPager viewPager;

    /**
     * Keeps the skeleton and each level's full data. The per-page fragments read from it, and
     * onDestroy clears it.
     */
    @Bean
    ChatBotGroupDataProvider dataProvider;

    @ViewById
    protected FrameLayout tooltipContainer;
    @Bean
    protected TooltipManager tooltipManager;

    @FragmentById
    GrammarListFragment searchResultsFragment;
    @ViewById
    GrammarSearchEmptyView searchEmptyView;
    @ViewById
    protected AppBarLayout appBarLayout;
    @ViewById
    RelativeLayout multiPageLayout;
    @ViewById
    RelativeLayout singlePageLayout;
    @ViewById
    protected RelativeLayout shopContainer;
    SimplePopupHelper simplePopupHelper;
    /**
     * Set to true only at the end of fillSkeleton. Until then onResume skips refreshing, and an
     * error retry repeats fetchSkeleton instead of refreshData.
     */
    boolean initialized = false;
    /**
     * Set to true by onResume and back to false by a successful fetchPage or by handleError. While
     * it is true, unlock requests are stored in needToUnlockAllLessons instead of running at once.
     */
    private boolean refreshInProgress;
    /**
     * True while the single-page layout is shown; each show method returns early when the layout
     * it would show is already active.
     */
    private boolean isSearching = false;
    private AnimatorSet singlePageAnimations;
    private boolean openLessonEnabled = true;
    private AnimatorSet multiPageAnimations;
    /**
     * Makes the offscreen page limit rise to 12 just once, on the first successful page load.
     */
    private boolean viewPagerLimitIncreased;

    /**
     * Unlock request stored during a refresh; whichever path ends the refresh applies it, and
     * openAllLessons clears it.
     */
    private boolean needToUnlockAllLessons;

    @AfterViews
    protected void init() {
        titleBar.init(this, getString(R.string.chat_bot_title));
        titleBar.addLeftGravityToTitle();
        titleBar.hideShadow();
        FragmentPagerItems.Creator creator = FragmentPagerItems.with(this);
        // The loop bound is inclusive, so it creates 13 tabs, for levels 0 to 12. For i = 3, the
        // title comes from the string resource named "mapName_island_3", and the fragment gets 3
        // under the "level" key.
        for (int i = 0; i <= 12; i++) {
            String id = "mapName_island_" + i;

            String mapName = getResources().getString(UiUtils.getStringResName(this, id));

            Bundler bundler = new Bundler();
            bundler.putInt("level", i);

            creator.add(mapName, ChatBotListFragment_.class, bundler.get());
        }

        adapter = new FragmentPagerItemAdapter(getSupportFragmentManager(), creator.create());

        simplePopupHelper = new SimplePopupHelper();
        viewPager.setAdapter(adapter);
        // The pager starts by keeping one neighbour page alive. After the first successful
        // fetchPage the limit becomes 12, so all 13 pages stay alive.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setSwipeAble(true);
        // Opens on the level passed as an extra; page indexes match the level numbers used in the
        // loop above.
        viewPager.setCurrentItem(level);
        smartTabLayout.setViewPager(viewPager);

        // The tooltip container is made visible only when the tooltip manager says this tooltip is
        // due.
        if (shouldTooltipShow()) {
            tooltipContainer.setVisibility(View.VISIBLE);
            tooltipManager.createTooltip(this, TooltipType.CHAT_BOT, tooltipContainer);
        }

        // Runs on a background thread; the result reaches fillSkeleton on the UI thread, and a
        // failure goes to handleError.
        fetchSkeleton();

        // Waits for the first layout of the title bar before reading padding. On devices with a
        // notch it then sets the notch height as the top padding.
        titleBarContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself, so the padding is applied once and not added again
                // on later layouts. If the view reference is already gone, it returns without
                // doing anything.
                if (titleBarContainer != null) {
                    titleBarContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    return;
                }

                if (UiUtils.hasNotch(ChatBotListActivity.this)) {
                    titleBarContainer.setPadding(titleBarContainer.getPaddingLeft(), UiUtils.getNotchHeight(ChatBotListActivity.this), titleBarContainer.getPaddingRight(), titleBarContainer.getPaddingBottom());
                }
            }
        });
    }

    private boolean shouldTooltipShow() {
        return tooltipManager.shouldShow(TooltipType.CHAT_BOT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registering makes the @Subscribe handlers below receive events; the matching unregister
        // is in onDestroy.
        ServiceBus.register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Each release step is null-guarded so that teardown works even if the injected beans or
        // fragments were never set.
        if (dataProvider != null) {
            dataProvider.clear();
        }
        if (searchResultsFragment != null && searchResultsFragment.getGrammarDataProvider() != null) {
            searchResultsFragment.getGrammarDataProvider().clear();
        }
        if (tooltipManager != null) {
            tooltipManager.removeTooltipViews(tooltipContainer);
        }

        ServiceBus.unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A resume before the skeleton has loaded does nothing here, because fillSkeleton itself
        // triggers the first page load.
        if (root != null && initialized) {
            refreshInProgress = true;
            refreshData();
            openLessonEnabled = true;
        }
    }

    private void refreshData() {
        // Bypasses the hasCompleteData check in startLoadLevel, so the current level is always
        // fetched again.
        fetchPage(level);
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish() so that leaving this screen uses the fade animations.
        overridePendingTransition(R.anim.skills_fade_in, R.anim.skills_fade_out);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The inherited lessonTimer is only stopped when time limits apply to this user, which is
        // the same condition fillLevel uses to start it.
        if (lessonTimerAvailable()) {
            if (lessonTimer != null) {
                lessonTimer.stopLookingForRestartTimer();
            }
        }
    }

    private boolean lessonTimerAvailable() {
        // True only when the lesson time limit is enabled, a current user exists and that user is
        // not pro.
        return hasTimeInLessonsLimit() && app.getCurrentUser() != null && !app.getCurrentUser().isPro();
    }

    @Subscribe
    public void onProSubscriptionEvent(ProSubscriptionEvent event) {
        // With no refresh running, lessons are unlocked at once if the event reports a pro user.
        // During a refresh the flag is set whatever the event says, and the unlock happens when
        // the refresh ends.
        if (!refreshInProgress) {
            if (event.isUserPro()) {
                openAllLessons();
            }
        } else {
            needToUnlockAllLessons = true;
        }

        // The timer is stopped and dropped in every case; fillLevel creates a new one only if
        // lessonTimerAvailable is still true.
        if (lessonTimer != null) {
            lessonTimer.stopLookingForRestartTimer();
            lessonTimer = null;
        }
    }

    /**
     * Blocks repeated lesson opens: it is set to false when a start begins and back to true by the
     * start callbacks, or as soon as a popup is shown instead of a start.
     */
    private boolean lessonCanBeOpen = true;
    
    @Subscribe
    public void onOpenLessonInfoEvent(OpenLessonInfoEvent event){
        // Only chatbot lessons that carry chatbot data are handled; other events are ignored.
        if (event != null && event.getLesson() != null && event.getLesson().getLessonType().equals(LessonType.CHAT_BOT) && event.getLesson().getChatbot() != null) {
            LessonVM chatbot = event.getLesson();
            // A lesson already completed (best result above 0) or with its expression test solved
            // opens its details with id -1 and no prerequisite popup. Otherwise the expression
            // lesson id is passed, and the details screen is asked to show the solve-previous
            // popup.
            if (chatbot.getBestResult() > 0 || chatbot.getChatbot().isTeachbotExpressionTestSolved()) {
                showLessonInfo(chatbot, -1, false, event.getAssignment());
            } else {
                showLessonInfo(chatbot, chatbot.getExpressionLessonId(), true, event.getAssignment());
            }
        }
    }

    @Subscribe
    public void onOpenLessonItem(OpenLessonEvent openLessonEvent) {

        // Skeleton items and items with no subscription state are ignored, as are non-chatbot
        // lessons and any tap made while another start is still pending.
        if (openLessonEvent != null && openLessonEvent.getLesson() != null && !openLessonEvent.getLesson().isSkeleton() && openLessonEvent.getLesson().getSubscriptionState() != null
                && openLessonEvent.getLesson().getLessonType().equals(LessonType.CHAT_BOT) && lessonCanBeOpen) {

            lessonCanBeOpen = false;

            // Same unlock rule as the info event: a completed lesson or a solved expression test
            // launches the chatbot directly.
            if (openLessonEvent.getLesson().getBestResult() > 0 || openLessonEvent.getLesson().getChatbot().isTeachbotExpressionTestSolved()) {
                startLesson(openLessonEvent.getLesson(), openLessonEvent.getAssignment());
            } else {
                // A locked lesson shows the pro popup; an unlocked one offers the prerequisite
                // expression lesson first. In both cases no start is pending, so the guard is
                // reset right away.
                if (openLessonEvent.getLesson().getSubscriptionState().equals(SubscriptionState.LOCKED)) {
                    initAndShowProPopup(ProPopUpFactory.Type.SPEAK_BOT_TALK_PRO, shopContainer);
                } else {
                    showSolvePrevExpressionLearnerForChatbotPopup(openLessonEvent.getLesson(), openLessonEvent.getLesson().getExpressionLessonId(), openLessonEvent.getAssignment());
                }
                lessonCanBeOpen = true;
            }
        }
    }

    final void startLesson(LessonVM lessonVM, AssignmentDTO safeAssignment) {
        // Assignment values go through AssignmentUtils' safe getters, and both callbacks release
        // the open guard; a locked result also shows the pro popup.
        lessonManager.startLesson(this, lessonVM, START_CHATBOT, new LessonManager.LessonCallback() {
            @Override
            public void onLessonLocked() {
                lessonCanBeOpen = true;
                initAndShowProPopup(ProPopUpFactory.Type.SPEAK_BOT_TALK_PRO, shopContainer);
            }

            @Override
            public void onLessonStarted() {
                lessonCanBeOpen = true;
            }
        }, AssignmentUtils.getSafeAssignmentId(safeAssignment), Boolean.valueOf(AssignmentUtils.getSafeShowClassmatesResultFromAssignment(safeAssignment)), AssignmentUtils.getSafeClassCodeFromAssignment(safeAssignment));
    }

    final void showSolvePrevExpressionLearnerForChatbotPopup(final LessonVM chatBotLesson, final int expressionLearnerLessonId, final AssignmentDTO safeAssignment) {

        // Choosing next starts the chatbot anyway. Choosing cancel loads the expression learner
        // lesson by id and starts that one instead.
        UXDialogManager dialog = new UXDialogManager.Builder().setTitle(getResources().getString(R.string.solve_expression_learner_popup_title)).setMessage(getResources().getString(R.string.solve_expression_learner_popup_message))
                .setNextButtonText(getResources().getString(R.string.solve_expression_learner_popup_next_button)).setCancelButtonText(getResources().getString(R.string.solve_expression_learner_popup_cancel_button))
                .setNextButtonListener(new UXDialogManager.DialogWithCheckBoxHandler.DialogNextCallback() {
                    @Override
                    public void onNext(List<DialogItemVM> dialogItemVMs) {
                        simplePopupHelper.closeDialogs();
                        startLesson(chatBotLesson, safeAssignment);
                    }
                }).setCancelCallback(new UXDialogManager.DialogWithCheckBoxHandler.DialogCancelCallback() {
                    @Override
                    public void onCancel() {
                        DeferredManager dm = new DefaultDeferredManager();
                        // The done and fail callbacks are attached before dm.when is called on
                        // this promise.
                        Promise<LessonVM, RetrofitError, Object> expressionLessonPromise = getExpressionLesson(expressionLearnerLessonId);
                        expressionLessonPromise.then(new DoneCallback<LessonVM>() {
                            @Override
                            public void onDone(LessonVM result) {

                                startLesson(result, safeAssignment);
                                simplePopupHelper.closeDialogs();
                            }
                        });
                        expressionLessonPromise.fail(new FailCallback<RetrofitError>() {
                            @Override
                            public void onFail(RetrofitError result) {

                                simplePopupHelper.closeDialogs();
                                // When the error or its cause is missing, the dialog text falls
                                // back to an empty string.
                                String cause = result != null && result.getCause() != null ? result.getCause().toString() : "";
                                handleError(new DialogMessage(cause, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
                                    @Override
                                    public void onRetry() {
                                        // Retry reopens the same prerequisite popup with the same
                                        // arguments, unless the activity is finishing.
                                        if (!isFinishing()) {
                                            showSolvePrevExpressionLearnerForChatbotPopup(chatBotLesson, expressionLearnerLessonId, safeAssignment);
                                        }
                                    }
                                }));
                            }
                        });

                        dm.when(expressionLessonPromise);
                    }
                }).preventCancelCallbackInvokeOnDismiss().build();

        simplePopupHelper.showUXDialog(this, dialog, true);
    }

    private void handleError(RetrofitError retrofitError) {
        // A failed load ends the refresh, applies any pending unlock and shows an error with retry
        refreshInProgress = false;
        if (needToUnlockAllLessons) {
            openAllLessons();
        }
        String cause = retrofitError != null && retrofitError.getCause() != null ? retrofitError.getCause().toString() : "";
        handleError(new DialogMessage(cause, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
            @Override
            public void onRetry() {
                if (!isFinishing()) {
                    // Before the skeleton has loaded, retry repeats the whole skeleton fetch;
                    // after that it reloads only the current level.
                    if (!initialized) {
                        fetchSkeleton();
                    } else {
                        refreshData();
                    }
                }
            }
        }));
    }

    /**
     * The returned promise is resolved with the fetched lesson when it is non-null and valid, and
     * rejected otherwise (with the Retrofit error on failure, or null for a missing or invalid lesson).
     */
    protected Promise<LessonVM, RetrofitError, Object> getExpressionLesson(final int id) {

        final Deferred<LessonVM, RetrofitError, Object> deferred = new DeferredObject<>();

        webServerService.getLesson(id, new Callback<LessonDTO>() {
            @Override
            public void success(LessonDTO lesson, Response response) {
                if (lesson != null && lesson.isValid()) {
                    // A LessonDTO can resolve a LessonVM-typed deferred only because LessonDTO is
                    // assignable to LessonVM. An invalid or null lesson rejects with null rather
                    // than with an error.
                    deferred.resolve(lesson);
                } else {
                    deferred.reject(null);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                deferred.reject(error);
            }
        });
        deferred.promise();
        // The Deferred itself is returned; it implements Promise, and the value from the call
        // above is not used.
        return deferred;
    }

    @UiThread
    void fillSkeleton(List<ChatBotGroupsDTO> result) {
        // The page listener is registered only here, after the skeleton exists, so page selections
        // never trigger a load before the provider has been set up.
        dataProvider.initSkeleton(result);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Storing the selected page keeps level in step with the visible tab, which
                // refreshData and onResume rely on.
                level = position;
                startLoadLevel(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Loads the starting page. Setting initialized only after this keeps onResume from
        // starting a second fetch for the same level.
        startLoadLevel(level);

        initialized = true;
    }

    private void startLoadLevel(int position) {
        Log.d("GRAMMAR_BINDING", "load level " + position);
        // Returning to a page whose full data is already stored causes no network call. For
        // example, swiping from level 2 to 3 and back to 2 fetches level 2 only once.
        if (!dataProvider.hasCompleteData(position)) {
            fetchPage(position);
        }
    }

    @UiThread
    void fillLevel(int result_position, ChatBotGroupsDTO result) {

        // Data is stored first, then the timer is started or reused; the timer applies only to
        // non-pro users with time limits.
        dataProvider.initFullData(result_position, result);

            if (lessonTimerAvailable()) {
                if (lessonTimer == null) {
                    // The timer is created lazily, on the first filled level, and reused after
                    // that.
                    lessonTimer = LessonTimer_.getInstance_(this);
                }
                startLookingForAvailableTime();
            }
    }

    private void startLookingForAvailableTime() {
        if (!isFinishing()) {
            LessonTimer.LessonTimerCallback lessonTimerCallback = new LessonTimer.LessonTimerCallback() {
                @Override
                public void onSessionRestarted() {
                    if (isFinishing()) {
                        return;
                    }
                    // The unlock runs 200 ms after a session restart. It runs directly if no
                    // refresh is in progress, or is stored for the refresh to apply when it ends.
                    new Handler().postDelayed(() -> {
                        if (!refreshInProgress) {
                            openAllLessons();
                        } else {
                            needToUnlockAllLessons = true;
                        }
                    }, 200);
                }

                @Override
                public void onAvailableTimeTick(String value) {
                }

                @Override
                public void onRemainingTimeUntilSessionRestartTick(String value) {
                }

                @Override
                public void provideInitialAvailableTime(String value) {
                }
            };
            lessonTimer.startLookingForRestartTimer(lessonTimerCallback, "teacbot_list");
        }
    }

    @UiThread
    protected void openAllLessons() {
        if (null != dataProvider) {
            // The pending flag is cleared only when a provider exists to carry out the unlock.
            dataProvider.unlockAllLessonsAndRefresh();
            needToUnlockAllLessons = false;
        }
    }

    @Background
    public void fetchPage(final int position) {
        // Runs on a background thread. The Retrofit callback hands the data to fillLevel, which
        // then runs on the UI thread.
        webServerService.getChatBotsForLevel(position, new Callback<ChatBotGroupsDTO>() {
            @Override
            public void success(ChatBotGroupsDTO result, Response response) {
                fillLevel(position, result);
                // The first success raises the offscreen limit to 12, so the pages that later load
                // keep their fragments alive.
                if (!viewPagerLimitIncreased && viewPager != null) {
                    viewPager.setOffscreenPageLimit(12);
                    viewPagerLimitIncreased = true;
                }
                // Ending the refresh here, and applying any stored unlock after it, makes sure an
                // unlock requested mid-refresh is carried out on the freshly filled data.
                refreshInProgress = false;
                if (needToUnlockAllLessons) {
                    openAllLessons();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                handleError(error);
            }
        });
    }

    @Background
    void fetchSkeleton() {

        // A success passes the full group list to fillSkeleton, and a failure goes to handleError,
        // whose retry repeats this fetch because initialized is still false.
        webServerService.getChatBots(new Callback<List<ChatBotGroupsDTO>>() {
            @Override
            public void success(List<ChatBotGroupsDTO> result, Response response) {
                fillSkeleton(result);
            }

            @Override
            public void failure(RetrofitError error) {
                handleError(error);
            }
        });
    }

    private void showLessonInfo(LessonVM lessonVM, int expressionLearnerLessonId, boolean showSolvePrev, final AssignmentDTO safeAssignment){

        // A lesson counts as locked when its subscription state is missing or LOCKED, and as
        // completed when its best result is above 0. The assignment fields come from
        // AssignmentUtils' safe getters.
        LessonDetailsActivity_.intent(this)
                .lessonId(lessonVM.getId())
                .lessonType(lessonVM.getLessonType())
                .lessonName(lessonVM.getName())
                .classRoomCode(AssignmentUtils.getSafeClassCodeFromAssignment(safeAssignment))
                .assignmentId(AssignmentUtils.getSafeAssignmentId(safeAssignment))
                .showClassMatesResults(AssignmentUtils.getSafeShowClassmatesResultFromAssignment(safeAssignment))
                .lessonCompleted(lessonVM.getBestResult() > 0)
                .lessonLocked(lessonVM.getSubscriptionState() == null || lessonVM.getSubscriptionState().equals(SubscriptionState.LOCKED))
                .expressionLearnerLessonIdForChatbot(expressionLearnerLessonId)
                .showSolvePrevLessonsPopup(showSolvePrev)
                .start();
     }

    private void showSinglePageLayout() {
        if (isSearching) {
            return;
        }

        if (multiPageAnimations != null && multiPageAnimations.isRunning()) {
            multiPageAnimations.cancel();
        }

        singlePageAnimations = new AnimatorSet();
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(smartTabLayout, "translationY", 0, TAB_BAR_OFFSET);
        objectAnimator.setDuration(SCREEN_SWITCH_ANIM_TIME);
        objectAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

        singlePageAnimations.playTogether(objectAnimator,
                AnimationHelper.buildAlphaFadeInAnimation(singlePageLayout, SCREEN_SWITCH_ANIM_TIME),
                AnimationHelper.buildAlphaFadeOutAnimation(multiPageLayout, SCREEN_SWITCH_ANIM_TIME));

        singlePageAnimations.start();

        titleBar.showShadow();
        isSearching = true;
    }

    public void showMultiPageLayout() {
        // Does nothing unless the single-page layout is active, which makes repeated calls
        // harmless.
        if (!isSearching) {
            return;
        }

        // Cancels a running opposite animation first, so that two sets do not drive the same views
        // at once.
        if (singlePageAnimations != null && singlePageAnimations.isRunning()) {
            singlePageAnimations.cancel();
        }

        multiPageAnimations = new AnimatorSet();
        // The tab bar slides from -200 back to 0 over 400 ms, while the single-page layout fades
        // out and the multi-page layout fades in.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(smartTabLayout, "translationY", TAB_BAR_OFFSET, 0);
        objectAnimator.setDuration(SCREEN_SWITCH_ANIM_TIME);
        objectAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

        multiPageAnimations.playTogether(objectAnimator,
                AnimationHelper.buildAlphaFadeOutAnimation(singlePageLayout, SCREEN_SWITCH_ANIM_TIME),
                AnimationHelper.buildAlphaFadeInAnimation(multiPageLayout, SCREEN_SWITCH_ANIM_TIME));

        multiPageAnimations.start();

        titleBar.hideShadow();
        isSearching = false;
    }

}
