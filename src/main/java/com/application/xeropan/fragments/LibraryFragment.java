/*
 * Drives a library screen: a horizontal, paged list of weekly lesson cards, shortcut buttons for
 * the expression learner, teach bot, grammar and the full catalogue, a pro banner, and for non-pro
 * users under a lesson-time limit a remaining-time indicator. The first startBinding loads page 0
 * through getDailyLessons and rebuilds the adapter in updateDailyLessonAdapter. Later bindings and
 * resumes call refreshDailyLessons, which rebuilds only when the first lesson changed or an update
 * is forced, while the adapter pulls further pages through fetchPage and addItems.
 * openedItemPosition links a card tap to the later DailyLessonCloseEvent, and the lesson timer's
 * callbacks drive the banner countdown and force refreshes when a session restarts.
 */
package com.application.xeropan.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.application.xeropan.ChatBotListActivity_;
import com.application.xeropan.ExpressionLearnerActivity_;
import com.application.xeropan.GrammarActivity_;
import com.application.xeropan.LessonCatalogueActivity_;
import com.application.xeropan.LessonDetailsActivity_;
import com.application.xeropan.R;
import com.application.xeropan.adapters.DailyLessonCardAdapter;
import com.application.xeropan.core.ServiceBus;
import com.application.xeropan.core.XFragment;
import com.application.xeropan.core.event.DailyLessonCloseEvent;
import com.application.xeropan.core.event.ProSubscriptionEvent;
import com.application.xeropan.core.event.ShowProBannerEvent;
import com.application.xeropan.core.event.TimerClickEvent;
import com.application.xeropan.core.event.UpdateExpressionLearnerButtonBadgeEvent;
import com.application.xeropan.core.event.UserLoggedInEvent;
import com.application.xeropan.game.BaseIslandActivity;
import com.application.xeropan.game.GameActivity;
import com.application.xeropan.interfaces.DailyLessonItemClickListener;
import com.application.xeropan.interfaces.ProBannerVisibilityListener;
import com.application.xeropan.models.LessonInfoDTO;
import com.application.xeropan.models.dto.BadgeInfo;
import com.application.xeropan.models.dto.DailyLessonsDTO;
import com.application.xeropan.models.dto.LessonDTO;
import com.application.xeropan.models.enums.SubscriptionState;
import com.application.xeropan.modules.LessonManager;
import com.application.xeropan.modules.tooltip.TooltipManager;
import com.application.xeropan.modules.tooltip.TooltipType;
import com.application.xeropan.net.AnalyticsManager;
import com.application.xeropan.net.WebServerService;
import com.application.xeropan.presentation.CardStyleHolder;
import com.application.xeropan.shop.logic.SalesFlowManager;
import com.application.xeropan.shop.logic.ShopProvider;
import com.application.xeropan.shop.view.ProBannerView;
import com.application.xeropan.tests.LessonTimer;
import com.application.xeropan.tests.LessonTimer_;
import com.application.xeropan.utils.AnimationHelper;
import com.application.xeropan.utils.DialogErrorMessageAdapter;
import com.application.xeropan.utils.DialogMessage;
import com.application.xeropan.utils.ProPopUpFactory;
import com.application.xeropan.utils.SimplePopupHelper;
import com.application.xeropan.utils.UiUtils;
import com.application.xeropan.views.DailyLessonBasicCardView;
import com.application.xeropan.views.DailyLessonTutorialCardView;
import com.application.xeropan.views.LessonCardView;
import com.application.xeropan.views.LibraryButtonView;
import com.github.rahatarmanahmed.cpv.CircularProgressView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EFragment(R.layout.fragment_library)
public class LibraryFragment extends XFragment {

    @Bean
    protected TooltipManager tooltipManager;

    @Bean
    protected LessonManager lessonManager;

    @Bean
    protected SalesFlowManager salesFlowManager;

    /**
     * Request code passed both to lesson starts and to the details screen; onDailyLessonCloseEvent
     * ignores close events that carry any other code.
     */
    public static final int RESOLVE_DAILY_LESSON = 12341;

    private static final String TAG = LibraryFragment.class.getSimpleName() + "-->";

    private static final float PLACEHOLDER_SCALE = 0.13f;

    @Bean
    protected AnalyticsManager analyticsManager;

    @ViewById
    protected TextView weeklyLessonsSectionTitle;
    @ViewById
    protected RecyclerView weeklyLessonRecycleView;

    @ViewById
    protected ProBannerView proBanner;
    @ViewById
    protected FrameLayout notchContainer;

    /**
     * Starts with three placeholder entries from setupShimmerSkeleton. Once data arrives it may
     * hold a tutorial card at index 0 and a special card after the lessons.
     */
    protected DailyLessonCardAdapter adapter;

    /**
     * Obtained lazily in addTimeInLessonsCallback and set back to null when a pro subscription
     * arrives, so null means no timer is driving the indicator.
     */
    protected LessonTimer lessonTimer;

    private DailyLessonItemClickListener dailyLessonItemClickListener;

    @ViewById
    protected RelativeLayout buttonContainer;

    @ViewById
    protected LibraryButtonView expressionLearnerButton;

    @ViewById
    protected LibraryButtonView teachBotButton;

    @ViewById
    protected LibraryButtonView grammarButton;

    @ViewById
    protected LinearLayout fullCatalogueButton;
    @ViewById
    protected ImageView fullCatalogueIcon;
    @ViewById
    protected CircularProgressView fullCatalogueLoading;
    @ViewById
    protected TextView fullCatalogueText;

    @ViewById
    protected CardView remainingTimeUntilBlockContainer;
    @ViewById
    protected TextView remainingTimeUntilBlock;
    @ViewById
    protected CircularProgressView timerProgressBar;

    /**
     * Asks the next addTimeInLessonsCallback to rebind the pro banner; that method clears it after
     * rebinding. It is set on first binding, after a session restart and on each timer-sync retry.
     */
    protected boolean needRefreshProBannerForLessonTimer;
    /**
     * Set by the first startBinding. It gates the banner restart in onStart, the refresh in
     * onResume, the reload on login and the refresh after a session restart.
     */
    private boolean isAlreadyInitialized;
    protected SimplePopupHelper simplePopupHelper;
    /**
     * Blocks repeated catalogue launches from quick taps; onResume clears it together with the
     * button spinner.
     */
    private boolean openCatalogueInProgress;

    /**
     * Counts consecutive forced refreshes in checkTimerCorrectness; a retry is allowed while it is
     * 0, 1 or 2, so at most three happen before it resets to 0.
     */
    private int timerSyncRetryCount;

    /**
     * Adapter position of the card last opened or inspected, read when the lesson or details
     * screen reports back through the close event.
     */
    int openedItemPosition;

    @Bean
    protected WebServerService webServerService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers for the @Subscribe handlers below (pro subscription, banner, login, lesson
        // close, badge updates); onDetach unregisters.
        ServiceBus.register(this);
    }

    @AfterViews
    protected void init() {
        simplePopupHelper = new SimplePopupHelper();
        // Launching disables all three shortcut buttons so a second tap cannot start another
        // activity; onStart and onResume enable them again.
        expressionLearnerButton.bind(LibraryButtonView.Type.EXPRESSION_LEARNER, null, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                analyticsManager.trackEvent(AnalyticsManager.CTAEvent.START_WORD_LEARNER);
                ExpressionLearnerActivity_.intent(getContext()).start();
                setButtonsClickable(false);
            }
        });
        teachBotButton.bind(LibraryButtonView.Type.TEACH_BOT, null, this::openChatBot);
        grammarButton.bind(LibraryButtonView.Type.GRAMMAR, null, this::openGrammar);

        remainingTimeUntilBlockContainer.setOnClickListener(this::onTimerClicked);
        // Anonymous subclass so the adapter's page requests reach fetchPage on this fragment.
        adapter = new DailyLessonCardAdapter(new CardStyleHolder(R.drawable.base_rounded_card_frame, R.drawable.red_circle_badge)) {
            @Override
            public void addNewItems(int page) {
                fetchPage(page);
            }
        };

        dailyLessonItemClickListener = this::handleCardClick;
        adapter.setClickListener(dailyLessonItemClickListener);
        // Placeholders go in before the adapter is attached, so skeleton cards show until the
        // first response replaces them.
        setupShimmerSkeleton();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(),
                RecyclerView.HORIZONTAL, false);
        weeklyLessonRecycleView.setLayoutManager(layoutManager);
        weeklyLessonRecycleView.setHasFixedSize(true);
        // Without an item animator, the per-item inserts in addItems and the full refreshes do not
        // run default change animations.
        weeklyLessonRecycleView.setItemAnimator(null);
        adapter.setHasStableIds(true);
        weeklyLessonRecycleView.setAdapter(adapter);

        // Runs once after the first layout pass, because the listener removes itself. On a notched
        // device it sizes the spacer to the notch height and then makes the spacer collapse while
        // the pro banner is visible and reappear when it hides.
        notchContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (notchContainer == null) {
                    return;
                }
                notchContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (UiUtils.hasNotch(getXActivity())) {
                    int notchHeight = UiUtils.getNotchHeight(getXActivity());
                    notchContainer.getLayoutParams().height = notchHeight;
                    notchContainer.requestLayout();

                    proBanner.setProBannerVisibilityListener(new ProBannerVisibilityListener() {
                        @Override
                        public void onVisibilityChange(boolean isVisible) {
                            if (isAdded()) {
                                // Inverted on purpose: a visible banner collapses the spacer and a
                                // hidden banner restores it.
                                setNotchContainerVisibility(!isVisible);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Animates the spacer height over 300 ms, for example from a notch height of 80 down to 0 when
     * hiding. Each frame writes the height into the layout params, and at the end the button
     * container is laid out again against the final height.
     */
    private void setNotchContainerVisibility(boolean isVisible) {
        if (notchContainer != null) {
            ValueAnimator anim = ValueAnimator.ofInt(isVisible ? 0 : UiUtils.getNotchHeight(getXActivity()),
                    isVisible ? UiUtils.getNotchHeight(getXActivity()) : 0);
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    if (notchContainer != null) {
                        notchContainer.getLayoutParams().height = (Integer) valueAnimator.getAnimatedValue();
                    }
                }
            });
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (buttonContainer != null) {
                        buttonContainer.requestLayout();
                    }
                }
            });
            anim.setDuration(300);
            anim.start();
        }
    }

    @Override
    public void onStart() {
        // Returning from a launched activity: spinners on the shortcut buttons are cleared and
        // taps allowed again. The banner is restarted only after startBinding has bound it once.
        resetButtons();
        setButtonsClickable(true);
        if (isAlreadyInitialized && proBanner != null) {
            proBanner.restart(getXActivity());
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        // The banner is paused only when the sales flow offers one.
        if (proBanner != null && salesFlowManager.hasProBanner()) {
             proBanner.pause();
        }
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        resetButtons();
        setButtonsClickable(true);

        // The catalogue activity started by fullCatalogueClick has been left, so the button goes
        // back to icon and text and accepts taps again.
        setCatalogueButtonLoading(false);
        openCatalogueInProgress = false;
        if (isAlreadyInitialized) {
            // The update is forced only while a timer is running, so lock states are re-read
            // together with the timer; otherwise the list is rebuilt only when its first lesson
            // changed.
            refreshDailyLessons(lessonTimerAvailable() && lessonTimer != null);
        }
    }

    private GameActivity getGameActivity() {
        if (getActivity() instanceof GameActivity) {
            return (GameActivity) getActivity();
        }
        return null;
    }

    /**
     * True only when the inherited time-limit check passes and a current user exists who is not
     * pro.
     */
    private boolean lessonTimerAvailable() {
        return hasTimeInLessonsLimit() && app.getCurrentUser() != null && !app.getCurrentUser().isPro();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        ServiceBus.unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(dailyLessonItemClickListener !=null){
            dailyLessonItemClickListener = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // While a timer is in use, the indicator switches to a spinner (after 300 ms) so an
        // outdated time is not shown; the next addTimeInLessonsCallback puts the text back.
        if (lessonTimerAvailable() && lessonTimer != null) {
            setRemainingTimerUntilBlockLoading(true);
        }
    }

    public void onTimerClicked(View view) {
        if (isAdded()) {
            // Tagged with the same "skills" key this fragment uses when registering its timer
            // callback.
            ServiceBus.triggerEvent(new TimerClickEvent(TimerClickEvent.Place.ISLAND, "skills"));
        }
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onProSubscriptionEvent(ProSubscriptionEvent event) {
        if (isAdded()) {
            if (event.isUserPro()) {
                if (adapter.getItem(adapter.size() - 1).getCardType() != null
                        && adapter.getItem(adapter.size() - 1).getCardType().equals(LessonCardView.CardType.SPECIAL_CARD)) {
                    adapter.remove(adapter.size() - 1);
                    adapter.notifyDataSetChanged();
                }
                refreshDailyLessons(true);
            }
            proBanner.bind(getXActivity(), ProBannerView.VisibilityState.NOT_VISIBLE);
        }
        if (hasTimeInLessonsLimit()) {
            hideRemainingTimeUntilBlockContainer();
            if (lessonTimer != null) {
                lessonTimer.stopLookingForRestartTimer();
            }
            // With the reference gone, onResume and startBinding pass false for forceUpdate, and a
            // later addTimeInLessonsCallback would obtain the timer again.
            lessonTimer = null;
        }
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onShowProBannerEvent(ShowProBannerEvent event) {
        if (proBanner != null) {
            // Rebinds the banner according to whether the sales flow currently offers one.
            proBanner.bind(getXActivity(), salesFlowManager.hasProBanner() ? ProBannerView.VisibilityState.VISIBLE : ProBannerView.VisibilityState.NOT_VISIBLE);
        }
    }

    @Override
    public void startBinding() {
        super.startBinding();
        if (!isAlreadyInitialized) {
            getDailyLessons();
            isAlreadyInitialized = true;
            if (lessonTimerAvailable()) {
                needRefreshProBannerForLessonTimer = true;
                addTimeInLessonsCallback();
            }
            else {
                proBanner.bind(getXActivity(), salesFlowManager.hasProBanner() ? ProBannerView.VisibilityState.VISIBLE : ProBannerView.VisibilityState.NOT_VISIBLE);
            }
        }
        else {
            refreshDailyLessons(lessonTimerAvailable() && lessonTimer != null);
        }
    }

    public BaseIslandActivity getBaseIslandActivity() {
        if (getActivity() instanceof BaseIslandActivity) {
            return (BaseIslandActivity) getActivity();
        }
        return null;
    }

    private void resetButtons() {
        // All three views must be bound; before init or after the views are gone, nothing happens.
        if (expressionLearnerButton != null && teachBotButton != null && grammarButton != null) {
            expressionLearnerButton.hideProgress();
            teachBotButton.hideProgress();
            grammarButton.hideProgress();
        }
    }

    /**
     * Three placeholder entries. The first is the tutorial card when the daily-lesson tooltip is
     * due, so index 0 already matches the layout that real data will have.
     */
    protected void setupShimmerSkeleton() {
        if (shouldTooltipShow()) {
            adapter.add(new LessonDTO(LessonCardView.CardType.TUTORIAL_CARD));
        }
        else {
            adapter.add(new LessonDTO(true));
        }
        adapter.add(new LessonDTO(true));
        adapter.add(new LessonDTO(true));
    }

    /**
     * Runs on the UI thread because refreshDailyLessons calls it from a network callback. It shows
     * the formatted available time at once, makes the indicator visible and registers a callback
     * under the "skills" key.
     */
    @UiThread
    protected void addTimeInLessonsCallback() {

        if (isAdded()) {
            if (lessonTimer == null) {
                lessonTimer = LessonTimer_.getInstance_(getContext());
            }
            if (needRefreshProBannerForLessonTimer && salesFlowManager.hasProBanner()) {
                proBanner.bind(getXActivity(), salesFlowManager.hasProBanner() ? ProBannerView.VisibilityState.VISIBLE : ProBannerView.VisibilityState.NOT_VISIBLE);
                needRefreshProBannerForLessonTimer = false;
            }
            // Available-time ticks are ignored here. Session-restart ticks drive the banner
            // countdown, and a finished restart animates the banner out and forces a refresh.
            final LessonTimer.LessonTimerCallback lessonTimerCallback = new LessonTimer.LessonTimerCallback() {
                @Override
                public void onAvailableTimeTick(String remainingTime) {

                }

                @Override
                public void provideInitialAvailableTime(String remainingTime) {
                    // Shows the first time value, swapping the spinner for the text with a 200 ms
                    // fade only when the text was not already visible.
                    if (remainingTimeUntilBlock != null) {
                        remainingTimeUntilBlock.setText(remainingTime);
                        if (remainingTimeUntilBlock.getVisibility() != View.VISIBLE) {
                            remainingTimeUntilBlock.setVisibility(View.VISIBLE);
                            timerProgressBar.setVisibility(View.GONE);
                            AnimationHelper.alphaFadeInAnimation(remainingTimeUntilBlock, 200);
                        }
                    }
                }

                @Override
                public void onRemainingTimeUntilSessionRestartTick(String remainingTime) {
                    if (proBanner != null) {
                        // The first tick switches the banner into lesson-limit mode with its
                        // in-animation; later ticks only update the countdown text.
                        if (!proBanner.isBoundAsLessonLimitTimer()) {
                                proBanner.startLessonTimerInAnim();
                        }
                        proBanner.setRemainingTimeUntilSessionRestart(remainingTime);
                    }
                }

                @Override
                public void onSessionRestarted() {
                    if (isAdded()) {
                        if (proBanner != null) {
                            if (proBanner.isBoundAsLessonLimitTimer()) {
                                // Flags a rebind so the next addTimeInLessonsCallback restores the
                                // normal pro banner once the limit timer has animated out.
                                needRefreshProBannerForLessonTimer = true;
                                Log.d("XTIMER->", "onSessionRestarted: called");
                                proBanner.startLessonTimerOutAnim();
                            }
                            if (isAlreadyInitialized) {
                                // Forced so cards locked during the used-up session are rebuilt
                                // with their new states.
                                refreshDailyLessons(true);
                            }
                        }
                    }
                }
            };
            // The text is set right away instead of waiting for the first callback. The fade runs
            // only on a hidden-to-visible change, so repeated refreshes do not replay it.
            remainingTimeUntilBlock.setText(lessonTimer.getFormattedAvailableTime());
            if (remainingTimeUntilBlock.getVisibility() != View.VISIBLE) {
                remainingTimeUntilBlock.setVisibility(View.VISIBLE);
                timerProgressBar.setVisibility(View.GONE);
                AnimationHelper.alphaFadeInAnimation(remainingTimeUntilBlock, 200);
            }
            remainingTimeUntilBlockContainer.setVisibility(View.VISIBLE);
            lessonTimer.addLessonTimerCallback(lessonTimerCallback, "skills");
        }
    }

    public void openGrammar(View anchoredView) {
        analyticsManager.trackEvent(AnalyticsManager.CTAEvent.START_GRAMMAR);
        // Opens grammar for the current island level and disables the shortcut buttons until the
        // fragment starts again.
        GrammarActivity_.intent(getContext()).level(app.getCurrentIsland()).start();
        setButtonsClickable(false);
    }

    public void openChatBot(View anchoredView) {
        analyticsManager.trackEvent(AnalyticsManager.CTAEvent.START_SPEAK_BOT);
        // Same flow as openGrammar but for the chat bot list.
        ChatBotListActivity_.intent(getContext()).level(app.getCurrentIsland()).start();
        setButtonsClickable(false);
    }

    private void setButtonsClickable(boolean isClickable) {
        if (expressionLearnerButton != null && teachBotButton != null && grammarButton != null) {
            expressionLearnerButton.setButtonClickable(isClickable);
            teachBotButton.setButtonClickable(isClickable);
            grammarButton.setButtonClickable(isClickable);
        }
    }

    /**
     * Runs in the background with the page index the adapter asks for; failures are only logged,
     * with no error dialog.
     */
    @Background
    protected void fetchPage(int page) {
        webServerService.getWeeklyLessons(page, new Callback<DailyLessonsDTO>() {
            @Override
            public void success(DailyLessonsDTO dailyLessonsDTO, Response response) {
                Log.d("LibraryFragment-->", "fetchPage: has been called");
                addItems(dailyLessonsDTO);
            }

            @Override
            public void failure(RetrofitError error) {
                Log.d("Failure", "failure: ");
            }
        });
    }

    /**
     * Pages that are null or hold no lessons, and calls made after the list or adapter is gone,
     * leave the adapter untouched.
     */
    protected void addItems(final DailyLessonsDTO dailyLessonsDTO) {
        if (dailyLessonsDTO == null || dailyLessonsDTO.getLessons() == null || dailyLessonsDTO.getLessons().size() == 0 || weeklyLessonRecycleView == null || adapter == null) {
            return;
        }

        // The loading item is taken off while lessons are appended, then put back at the end while
        // more pages follow.
        adapter.hideLoading();

        if (dailyLessonsDTO.getLessons() != null) {
            for (LessonDTO list: dailyLessonsDTO.getLessons()) {
                adapter.add(list);
                // Each appended lesson is announced on its own, so already shown cards are not
                // rebound.
                adapter.notifyItemInserted(adapter.size() - 1);
            }
            adapter.showLoading();
        }
        adapter.setNewDataInProgress(false);

        // A null or empty `next` marks the last page, so paging stops and the loading item goes.
        if (dailyLessonsDTO.getNext() == null || dailyLessonsDTO.getNext().equals("")) {
            adapter.setIsNewItems(false);
            adapter.hideLoading();
        } else {
            adapter.setIsNewItems(true);
        }
    }

    /**
     * Dispatches a card tap by action. OPEN_LESSON skips tutorial cards, skeletons and cards with
     * id 0; LessonManager either starts the lesson or reports it locked. INFO opens the details
     * screen, and TUTORIAL_OK removes the tutorial card.
     */
    public void handleCardClick(View view, final int position, DailyLessonBasicCardView.ClickAction clickAction) {
        LessonDTO lessonDTO = adapter.getItem(position);
        switch (clickAction) {
            case OPEN_LESSON:
                if (lessonDTO == null || lessonDTO.getCardType().equals(LessonCardView.CardType.TUTORIAL_CARD) || lessonDTO.isSkeleton() || lessonDTO.getId() == 0) {
                    return;
                }

                lessonManager.startLesson(getContext(), lessonDTO, RESOLVE_DAILY_LESSON, new LessonManager.LessonCallback() {
                    @Override
                    public void onLessonLocked() {
                        // A locked lesson offers the pro popup only to users who are not pro.
                        if (!salesFlowManager.isUserPro()) {
                            showProPopUp();
                        }
                    }

                    @Override
                    public void onLessonStarted() {
                        // Recorded so the later close event can refresh or de-badge this card; the
                        // badge goes at once if the card's view is on screen.
                        openedItemPosition = position;
                        if (weeklyLessonRecycleView.getLayoutManager().findViewByPosition(position) instanceof DailyLessonBasicCardView) {
                            ((DailyLessonBasicCardView) weeklyLessonRecycleView.getLayoutManager().findViewByPosition(position)).removeBadge();
                        }
                    }
                });
                break;
            case INFO:
                if (lessonDTO != null) {
                    // Completed means a best result above 0 (for example 0 gives false). A missing
                    // subscription state counts as locked, just like LOCKED.
                    LessonDetailsActivity_.intent(getContext())
                            .lessonId(lessonDTO.getId())
                            .lessonType(lessonDTO.getLessonType())
                            .lessonName(lessonDTO.getName())
                            .lessonCompleted(lessonDTO.getBestResult() > 0)
                            .lessonLocked(lessonDTO.getSubscriptionState() == null || lessonDTO.getSubscriptionState().equals(SubscriptionState.LOCKED))
                            .parentRequestCode(RESOLVE_DAILY_LESSON)
                            .start();

                    openedItemPosition = position;
                }
                break;
            case TUTORIAL_OK:
                // Removing the tutorial card shifts every later card down by one position.
                adapter.remove(position);
                adapter.notifyDataSetChanged();
                break;
            case OPEN_PRO_OFFER:
                if (!salesFlowManager.isUserPro()) {
                    showProPopUp();
                }
                break;
            default:
                break;
        }
    }

    private boolean shouldTooltipShow() {
        return tooltipManager.shouldShow(TooltipType.DAILY_LESSON);
    }

    /**
     * Rebinds the tooltip text only while the view at position 0 is laid out and is a tutorial
     * card.
     */
    public void refreshTooltipText() {
        if (shouldTooltipShow() && weeklyLessonRecycleView != null && weeklyLessonRecycleView.getLayoutManager() != null && weeklyLessonRecycleView.getLayoutManager().findViewByPosition(0) != null && weeklyLessonRecycleView.getLayoutManager().findViewByPosition(0) instanceof DailyLessonTutorialCardView) {
            ((DailyLessonTutorialCardView) weeklyLessonRecycleView.getLayoutManager().findViewByPosition(0)).bindTooltipText();
        }
    }

    /**
     * Rebuilds the list on the UI thread: optional tutorial card, the page's lessons, then a
     * special card for non-pro users. For example, a due tooltip, five lessons and a non-pro user
     * give seven entries, with the special card at index 6. A response without a lesson list hides
     * the whole section.
     */
    @UiThread
    protected void updateDailyLessonAdapter(DailyLessonsDTO dailyLessonsDTO) {
        if (dailyLessonsDTO != null && dailyLessonsDTO.getLessons() != null) {
            adapter.clear();
            if (shouldTooltipShow()) {
                adapter.add(new LessonDTO(LessonCardView.CardType.TUTORIAL_CARD));
            }
            adapter.addAll(dailyLessonsDTO.getLessons());
            if (showSpecialCard()) {
                LessonDTO specialCard = new LessonDTO(LessonCardView.CardType.SPECIAL_CARD);
                adapter.add(specialCard);
            }
            adapter.notifyDataSetChanged();
            adapter.setIsNewItems(true);

            // The loading item is appended only when another page exists.
            if (dailyLessonsDTO.getNext() != null && !dailyLessonsDTO.getNext().equals("")) {
                adapter.showLoading();
            }
        }
        else {
            weeklyLessonsSectionTitle.setVisibility(View.GONE);
            weeklyLessonRecycleView.setVisibility(View.GONE);
        }
    }

    @Subscribe
    public void onDailyLessonCloseEvent(DailyLessonCloseEvent event) {
        // A successful close reloads that lesson's best result. Any other result marks the card as
        // seen, so its badge disappears without a network call.
        if (RESOLVE_DAILY_LESSON == event.getRequestCode()) {
            if (event.getResultCode().equals(DailyLessonCloseEvent.ResultCode.SUCCESS)) {
                reFetchLesson(adapter.getItem(openedItemPosition).getId());
            }
            else {
                removeBadge(openedItemPosition);
            }
        }
    }

    private void removeBadge(int position) {
        // Only changes an unseen item, so repeated close events do not refresh the card again.
        if (!adapter.getItem(position).seenBefore()) {
            adapter.getItem(position).setSeenBefore(true);
            adapter.refresh(position, adapter.getItem(position));
        }
    }

    /**
     * Runs in the background. The item is read at openedItemPosition when the response arrives,
     * and its best result is written into that same object before the card is redrawn.
     */
    @Background
    void reFetchLesson(final int lessonId) {
        webServerService.getLessonInfo(lessonId, new Callback<LessonInfoDTO>() {
            @Override
            public void success(LessonInfoDTO lessonInfoDTO, Response response) {
                LessonDTO lessonDTO = adapter.getItem(openedItemPosition);
                lessonDTO = updateLessonWithResult(lessonDTO, lessonInfoDTO.getBestResult());
                adapter.refresh(openedItemPosition, lessonDTO);
                adapter.notifyItemChanged(openedItemPosition);
            }

            @Override
            public void failure(RetrofitError error) {
                if (isAdded()) {
                    // The dialog text is the cause's description, or an empty string when there is
                    // no error or cause.
                    String errorMessage = error != null && error.getCause() != null ? error.getCause().toString() : "";
                    DialogMessage dialogMessage = new DialogMessage(errorMessage, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
                        @Override
                        public void onRetry() {
                            if (isAdded()) {
                                // Retrying repeats the same lesson id, but the result is still
                                // written to whatever openedItemPosition holds at that moment.
                                reFetchLesson(lessonId);
                            }
                        }
                    });
                    getXActivity().handleError(dialogMessage);
                }
            }
        });
    }

    /**
     * Mutates and returns the same instance rather than a copy.
     */
    private LessonDTO updateLessonWithResult(final LessonDTO original, final int result) {
        original.setBestResult(result);
        return original;
    }

    /**
     * Special (pro offer) cards are added only for users who are not pro.
     */
    private boolean showSpecialCard() {
        return !salesFlowManager.isUserPro();
    }

    /**
     * Initial load of page 0 in the background. Success rebuilds the adapter, and failure shows an
     * error dialog through the activity whose retry runs this load again.
     */
    @Background
    protected void getDailyLessons() {
        webServerService.getWeeklyLessons(0, new Callback<DailyLessonsDTO>() {
            @Override
            public void success(DailyLessonsDTO dailyLessonsDTO, Response response) {
                updateDailyLessonAdapter(dailyLessonsDTO);
            }

            @Override
            public void failure(RetrofitError error) {
                if (isAdded()) {
                    String errorMessage = error != null && error.getCause() != null ? error.getCause().toString() : "";
                    DialogMessage dialogMessage = new DialogMessage(errorMessage, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
                        @Override
                        public void onRetry() {
                            if (isAdded()) {
                                getDailyLessons();
                            }
                        }
                    });
                    getXActivity().handleError(dialogMessage);
                }
            }
        });
    }

    /**
     * Reloads page 0 and compares its first lesson with the adapter's first real card.
     * requestedPosition is 1 when a tutorial card takes index 0. For example, the adapter
     * [tutorial, id 42, …] with a response starting at id 42 and forceUpdate false is left as it
     * is. Afterwards the timer is re-registered, or its indicator hidden when the limit exists but
     * the timer does not apply.
     */
    @Background
    public void refreshDailyLessons(final boolean forceUpdate) {
        final int requestedPosition = shouldTooltipShow() ? 1 : 0;
        webServerService.getWeeklyLessons(0, new Callback<DailyLessonsDTO>() {
            @Override
            public void success(DailyLessonsDTO dailyLessonsDTO, Response response) {
                // Requires at least requestedPosition + 1 adapter entries, so the comparison index
                // always exists.
                if (isAdded() && dailyLessonsDTO != null && dailyLessonsDTO.getLessons() != null && dailyLessonsDTO.getLessons().size() > 0 && adapter != null && adapter.size() >= requestedPosition + 1 && adapter.getItem(requestedPosition) != null) {
                    if (dailyLessonsDTO.getLessons().get(0).getId() != adapter.getItem(requestedPosition).getId() || forceUpdate) {
                        updateDailyLessonAdapter(dailyLessonsDTO);
                    }
                    if (lessonTimerAvailable()) {
                        addTimeInLessonsCallback();
                        // One second after re-registering the timer, the response's lock state is
                        // checked against the timer's view of the remaining time.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (isAdded()) {
                                    checkTimerCorrectness(dailyLessonsDTO);
                                }
                            }
                        }, 1000L);
                    }
                    else if (hasTimeInLessonsLimit() && remainingTimeUntilBlockContainer != null && remainingTimeUntilBlockContainer.getVisibility() != View.GONE) {
                        hideRemainingTimeUntilBlockContainer();
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (isAdded()) {
                    String errorMessage = error != null && error.getCause() != null ? error.getCause().toString() : "";
                    DialogMessage dialogMessage = new DialogMessage(errorMessage, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
                        @Override
                        public void onRetry() {
                            if (isAdded()) {
                                // A retry after failure never forces a rebuild, even when the
                                // failed call did.
                                refreshDailyLessons(false);
                            }
                        }
                    });
                    getXActivity().handleError(dialogMessage);
                }
            }
        });
    }

    // Re-fetches a few times while the timer has time left but the first lesson is still reported as not available.
    private void checkTimerCorrectness(DailyLessonsDTO dailyLessonsDTO) {
        // A retry needs a running timer that still has time and a first lesson whose state is
        // known and is not AVAILABLE. Counting from 0, the checks at counts 0, 1 and 2 each force
        // a refresh and flag a banner rebind; the next check resets the count.
        if (lessonTimerAvailable()) {
            if (adapter != null && timerSyncRetryCount <= 2 && lessonTimer != null && lessonTimer.hasTimeToSolveLessons() && dailyLessonsDTO != null && dailyLessonsDTO.getLessons() != null && dailyLessonsDTO.getLessons().size() > 0 && dailyLessonsDTO.getLessons().get(0) != null && dailyLessonsDTO.getLessons().get(0).getSubscriptionState() != null && dailyLessonsDTO.getLessons().get(0).getSubscriptionState() != SubscriptionState.AVAILABLE) {
                timerSyncRetryCount++;
                needRefreshProBannerForLessonTimer = true;
                refreshDailyLessons(true);
            }
            else {
                timerSyncRetryCount = 0;
            }
        }
    }

    /**
     * Posted to the UI thread because it is also reached from event and network callbacks.
     */
    @UiThread
    protected void hideRemainingTimeUntilBlockContainer() {
        if (isAdded()) {
            remainingTimeUntilBlockContainer.setVisibility(View.GONE);
        }
    }

    @Click(R.id.full_catalogue_button)
    protected void fullCatalogueClick() {
        // Taps are ignored while a launch is pending. The spinner replaces the icon and text until
        // onResume resets both.
        if (!openCatalogueInProgress) {
            openCatalogueInProgress = true;
            setCatalogueButtonLoading(true);
            analyticsManager.trackEvent(AnalyticsManager.CTAEvent.START_CATALOG);
            LessonCatalogueActivity_.intent(getContext()).start();
        }
    }

    private void setCatalogueButtonLoading(boolean isLoading) {
        fullCatalogueText.setVisibility(isLoading ? View.GONE : View.VISIBLE);
        fullCatalogueIcon.setVisibility(isLoading ? View.GONE : View.VISIBLE);
        fullCatalogueLoading.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    /**
     * The popup appears only when the host activity implements ShopProvider; otherwise the tap
     * does nothing.
     */
    final void showProPopUp() {
        if (getActivity() instanceof ShopProvider) {
            ((ShopProvider) getActivity()).getShop().showProPopup(getXActivity(), ProPopUpFactory.Type.CATALOGUE_PRO);
        }
    }

    /**
     * Both branches end with the time text invisible and the spinner shown; true waits 300 ms
     * before switching, and false switches at once.
     */
    public void setRemainingTimerUntilBlockLoading(boolean isLoading) {
        if (remainingTimeUntilBlockContainer != null) {
            if (isLoading) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (remainingTimeUntilBlock != null) {
                            remainingTimeUntilBlock.setVisibility(View.INVISIBLE);
                            timerProgressBar.setVisibility(View.VISIBLE);
                        }
                    }
                }, 300);
            }
            else {
                remainingTimeUntilBlock.setVisibility(View.INVISIBLE);
                timerProgressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onUserLoggedInEvent(UserLoggedInEvent event) {
        Log.d(TAG, "onUserLoggedInEvent");
        // Before the first startBinding, the load happens there, so only an initialized fragment
        // reloads on login.
        if (isAlreadyInitialized) {
            getDailyLessons();
        }
    }

    @Subscribe
    @SuppressWarnings("unused")
    public void onUpdateExpressionLearnerButtonBadgeEvent(UpdateExpressionLearnerButtonBadgeEvent event) {
        // Events without badge info are dropped; the rest go to the expression learner button.
        if (event != null && event.getBadgeInfo() != null) {
            updateBadges(event.getBadgeInfo());
        }
    }

    private void updateBadges(BadgeInfo badgeInfo) {
        expressionLearnerButton.updateBadge(badgeInfo);
    }
}
