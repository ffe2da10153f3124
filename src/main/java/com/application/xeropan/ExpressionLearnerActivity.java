/*
 * Shows a learner's expression statistics: active and passive counters, a bar chart and a
 * three-column grid of expression categories. From this screen the learner opens detail fragments
 * or starts a passive-expression practice lesson. Each refresh follows one path: refreshScreen
 * resets the views and disables input, fetchData loads the data on a background thread, and
 * notifyUi fills the views and re-enables input on the UI thread. Access is gated by pro status
 * and, for non-pro users under a lesson limit, by the time left on a lesson timer. The shared
 * flags needToRefresh, categoryCanBeOpen and initialized coordinate the lifecycle callbacks, the
 * fragment back stack and the network callbacks.
 */
package com.application.xeropan;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.application.xeropan.adapters.ExpressionCategoryRecyclerAdapter;
import com.application.xeropan.adapters.ExpressionCategoryRecyclerAdapter_;
import com.application.xeropan.core.XActivity;
import com.application.xeropan.core.event.ProSubscriptionEvent;
import com.application.xeropan.fragments.ExpressionLearnerDetailsFragment;
import com.application.xeropan.fragments.ExpressionLearnerDetailsFragment_;
import com.application.xeropan.fragments.TitleBar;
import com.application.xeropan.models.DialogItemVM;
import com.application.xeropan.models.dto.ExpressionLearnerDTO;
import com.application.xeropan.models.dto.LessonDTO;
import com.application.xeropan.models.enums.ExpressionGroup;
import com.application.xeropan.models.enums.ExpressionLearnerTab;
import com.application.xeropan.models.enums.ExpressionLearnerType;
import com.application.xeropan.models.enums.ExpressionType;
import com.application.xeropan.models.enums.SubscriptionState;
import com.application.xeropan.modules.tooltip.TooltipManager;
import com.application.xeropan.modules.tooltip.TooltipType;
import com.application.xeropan.net.AnalyticsManager;
import com.application.xeropan.net.AnalyticsManager_;
import com.application.xeropan.presentation.RecyclerItemClickListener;
import com.application.xeropan.shop.logic.SalesFlowManager;
import com.application.xeropan.tests.LessonTimer;
import com.application.xeropan.tests.LessonTimer_;
import com.application.xeropan.utils.AnimationHelper;
import com.application.xeropan.utils.DialogErrorMessageAdapter;
import com.application.xeropan.utils.DialogMessage;
import com.application.xeropan.utils.ProPopUpFactory;
import com.application.xeropan.utils.RunTask;
import com.application.xeropan.utils.SimplePopupHelper;
import com.application.xeropan.utils.UXDialogManager;
import com.application.xeropan.utils.UiUtils;
import com.application.xeropan.views.ExpressionBarChart;
import com.application.xeropan.views.ExpressionCategoryListItemView;
import com.application.xeropan.views.ObservableScrollView;
import com.application.xeropan.views.PulseLoadingView;
import com.application.xeropan.views.SubscriptionStateTag;
import com.application.xeropan.views.UxMainButtonView;
import com.application.xeropan.views.WhiteButtonWhitShadowView;
import com.balysv.materialripple.MaterialRippleLayout;
import com.github.rahatarmanahmed.cpv.CircularProgressView;

import java.util.List;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.FragmentById;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * AndroidAnnotations generates a subclass from this class that injects the views, extras and beans
 * and runs the annotated threading methods, so that generated subclass is the one that gets
 * started.
 */
@EActivity(R.layout.activity_expression_learner)
public class ExpressionLearnerActivity extends XActivity {

    /**
     * Request code for the practice lesson started in showExpressionLearner; onActivityResult does
     * not test for it, so coming back from a lesson leaves needToRefresh true and onResume reloads
     * the screen.
     */
    public static final int RESOLVE_LESSON = 2000;
    /**
     * Request code for the info overlay opened from the title bar; onActivityResult tests for it.
     */
    public static final int INFO_DIALOG = 2001;
    /**
     * Durations in milliseconds for the counter fade-ins in revealCounters.
     */
    private static final int SLOW_ANIM_DURATION = 500;
    private static final int FAST_ANIM_DURATION = 200;
    /**
     * Lower bound on the passive expression count before practice can start; with 1, a count of 0
     * shows the not-enough popup and a count of 1 or more goes on to the timer check.
     */
    public static final int MIN_REQUIRED_EXPRESSIONS_TO_PRACTICE = 1;

    /**
     * Intent extra; when true, the scroll view jumps to the category grid once loading is hidden
     * after each successful load.
     */
    @Extra
    boolean scrollToCategories = false;

    /**
     * Intent extra; when true, every category icon pulses 200 ms after loading is hidden.
     */
    @Extra
    boolean pulseCategoryIcons = false;

    @ViewById
    LinearLayout statisticalContainer;

    @ViewById
    RelativeLayout root;

    @ViewById
    ObservableScrollView scrollableRoot;

    @ViewById
    RecyclerView categoryRecyclerView;

    @ViewById
    ExpressionBarChart expressionBarChart;

    @ViewById
    UxMainButtonView startPracticeButton;

    @ViewById
    WhiteButtonWhitShadowView favoriteExpressionsButton;

    @ViewById
    MaterialRippleLayout activeExpressionsContainer;

    @ViewById
    MaterialRippleLayout passiveExpressionsContainer;

    @ViewById
    CircularProgressView activeProgressBar;

    @ViewById
    CircularProgressView passiveProgressBar;

    @ViewById
    TextView expressionMaxCounter;

    @ViewById
    TextView activeExpressionCounter;

    @ViewById
    TextView passiveExpressionCounter;

    @FragmentById
    TitleBar titleBar;

    @ViewById
    FrameLayout expressionLearnerContainer;

    @ViewById
    SubscriptionStateTag subscriptionTag;

    @ViewById
    FrameLayout notchContainer;

    @Bean
    SalesFlowManager salesFlowManager;

    @ViewById
    RelativeLayout shopContainer;

    @ViewById
    FrameLayout tooltipContainer;

    @Bean
    TooltipManager tooltipManager;

    /**
     * Gate for category taps. It starts false and is cleared before each refresh, so placeholder
     * rows and double taps cannot open anything. notifyUi sets it to true only when real
     * categories arrive. Opening a category clears it again until the back stack empties and the
     * next refresh sets it.
     */
    private boolean categoryCanBeOpen;
    /**
     * Read and reset in onResume; only the info overlay result sets it to false, which skips
     * exactly one reload.
     */
    private boolean needToRefresh;

    /**
     * Becomes true after the first successful notifyUi; until then refreshes lock scrolling, and
     * categories are added with a fade animation.
     */
    private boolean initialized;

    private ExpressionCategoryRecyclerAdapter adapter;
    private GridLayoutManager layoutManager;
    private RecyclerItemClickListener categoryRecyclerViewClickListener;

    private SimplePopupHelper simplePopupHelper;



    /**
     * Starting with true makes the first onResume load the data.
     */
    public ExpressionLearnerActivity() {
        needToRefresh = true;
    }



    private ExpressionLearnerDTO expressionLearnerDTO;


    /**
     * Puts every data-driven view back into its loading state before a fetch: counters hidden,
     * spinners shown, chart, practice button and badge reset, subscription tag removed, and
     * adapter rows prepared through the layout manager.
     */
    private void resetValues() {
        activeExpressionCounter.setVisibility(View.INVISIBLE);
        passiveExpressionCounter.setVisibility(View.INVISIBLE);
        expressionMaxCounter.setVisibility(View.INVISIBLE);

        activeProgressBar.setVisibility(View.VISIBLE);
        passiveProgressBar.setVisibility(View.VISIBLE);

        expressionBarChart.reset();
        startPracticeButton.resetButton();
        favoriteExpressionsButton.setBadge(false);

        subscriptionTag.setVisibility(View.GONE);

        adapter.prepareViewHoldersToRefresh(layoutManager);
    }

    /**
     * Toggles all four entry points together, so no action can start while data is being reloaded.
     */
    private void setButtonsEnabled(boolean enabled) {
        activeExpressionsContainer.setEnabled(enabled);
        passiveExpressionsContainer.setEnabled(enabled);
        favoriteExpressionsButton.setEnabled(enabled);
        startPracticeButton.setEnabled(enabled);
    }

    private boolean shouldTooltipShow() {
        return tooltipManager.shouldShow(TooltipType.EXPRESSION_LEARNER);
    }

    /**
     * Starts polling the lesson timer under the key "expression_learner" while the activity is not
     * finishing. Only the session-restart callback acts; it posts an ExpressionLearnerRunnable for
     * this activity 200 ms later on a Handler bound to the calling thread's looper. The other
     * callbacks are empty.
     */
    private void startLookingForAvailableTime() {
        if (!isFinishing()) {
            LessonTimer.LessonTimerCallback lessonTimerCallback = new LessonTimer.LessonTimerCallback() {
                @Override
                public void provideInitialAvailableTime(String time) {

                }

                @Override
                public void onAvailableTimeTick(String availableTime) {

                }

                @Override
                public void onSessionRestarted() {
                    if (!isFinishing()) {
                        new Handler().postDelayed(new ExpressionLearnerRunnable(ExpressionLearnerActivity.this), 200);
                    }
                }

                @Override
                public void onRemainingTimeUntilSessionRestartTick(String timeUntilSessionRestarts) {

                }
            };

            lessonTimer.startLookingForRestartTimer(lessonTimerCallback, "expression_learner");
        }
    }

    /**
     * Fades the counters in, re-enables scrolling, and shows the subscription tag only for a
     * non-pro user who has no untimed practice time left.
     */
    public void revealCounters() {
        AnimationHelper.alphaFadeInAnimation(expressionMaxCounter, SLOW_ANIM_DURATION);
        AnimationHelper.alphaFadeInAnimation(activeExpressionCounter, FAST_ANIM_DURATION);
        AnimationHelper.alphaFadeInAnimation(passiveExpressionCounter, FAST_ANIM_DURATION);
        // True only when timer gating applies, a timer exists and it still reports time; a pro
        // user or a missing timer gives false here.
        boolean hasTimeForUntimedPractice = lessonTimerAvailable() && lessonTimer != null && lessonTimer.hasTimeToSolveLessons();
        if (!app.getCurrentUser().getState().getPayment().isProStatus() && !hasTimeForUntimedPractice) {
            AnimationHelper.alphaFadeInAnimation(subscriptionTag, SLOW_ANIM_DURATION);
        }
        scrollableRoot.setScrollingEnabled(true);
    }

    /**
     * Both counter containers open the same active-and-passive detail fragment and differ only in
     * the tab selected first.
     */
    @Click(R.id.passiveExpressionsContainer)
    protected void passiveExpressionsButtonClicked() {
        createExpressionLearnerDetailsFragment(ExpressionLearnerType.ACTIVE_AND_PASSIVE_EXPRESSIONS, ExpressionLearnerTab.PASSIVE_WORDS, null, getResources().getString(R.string.Ux_Expression_Learner_Practice_Expressions_Title));
    }

    @Click(R.id.activeExpressionsContainer)
    protected void activeExpressionsButtonClicked() {
        createExpressionLearnerDetailsFragment(ExpressionLearnerType.ACTIVE_AND_PASSIVE_EXPRESSIONS, ExpressionLearnerTab.ACTIVE_WORDS, null, getResources().getString(R.string.Ux_Expression_Learner_Practice_Expressions_Title));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Runs on a background thread. A success is forwarded to notifyUi, which switches to the UI
     * thread. A failure shows an error dialog whose message is the cause's text, or an empty
     * string when there is no cause; retry goes through startFetchOnUI unless the activity is
     * finishing.
     */
    @org.androidannotations.annotations.Background
    void fetchData() {
        webServerService.getExpressionCategories(new Callback<ExpressionLearnerDTO>() {
            @Override
            public void success(ExpressionLearnerDTO expressionLearnerDTO, Response response) {
                notifyUi(expressionLearnerDTO);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                String errorMsg = "";
                if (retrofitError != null && retrofitError.getCause() != null) {
                    errorMsg = retrofitError.getCause().toString();
                }

                handleError(new DialogMessage(errorMsg, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
                    @Override
                    public void onRetry() {
                        if (!isFinishing()) {
                            startFetchOnUI();
                        }
                    }
                }));
            }
        });
    }

    /**
     * Used by the retry path: it schedules the background fetch and re-enables the buttons at
     * once, without waiting for the response.
     */
    @org.androidannotations.annotations.UiThread
    public void startFetchOnUI() {
        fetchData();
        setButtonsEnabled(true);
    }

    /**
     * Runs once the views are injected. It sets the loading state, wires the title bar, the notch
     * spacer, the category grid, the two buttons, the tooltip and the back-stack listener. Data
     * loading is left to onResume.
     */
    @org.androidannotations.annotations.AfterViews
    void init() {
        expressionMaxCounter.setVisibility(View.INVISIBLE);

        activeExpressionCounter.setVisibility(View.GONE);
        passiveExpressionCounter.setVisibility(View.GONE);

        activeProgressBar.setVisibility(View.VISIBLE);
        passiveProgressBar.setVisibility(View.VISIBLE);

        subscriptionTag.setStyleForExpressionLearner();
        simplePopupHelper = new SimplePopupHelper();

        titleBar.withInfoIcon(this, getString(R.string.expressionLearnerTitle), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The level passed to the overlay is the current user's active plus passive
                // expression count, for example 12 + 30 = 42; the result comes back under
                // INFO_DIALOG.
                OverlayActivity_.intent(ExpressionLearnerActivity.this)
                        .flags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .messageCode(2)
                        .level(app.getCurrentUser().getActiveExpressionsCount() + app.getCurrentUser().getPassiveExpressionsCount())
                        .startForResult(INFO_DIALOG);
            }
        });

        // Waits for the first layout pass, since notch details are queried only after layout; the
        // listener removes itself, so this runs only once.
        notchContainer.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (notchContainer != null) {
                            notchContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            if (UiUtils.hasNotch(ExpressionLearnerActivity.this)) {
                                notchContainer.getLayoutParams().height = UiUtils.getNotchHeight(ExpressionLearnerActivity.this);
                                notchContainer.requestLayout();
                            } else {
                                notchContainer.setVisibility(View.GONE);
                            }
                        }
                    }
                });

        categoryRecyclerViewClickListener = new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Only real category item views react, and only while the gate is open; the gate
                // closes before any branch runs.
                if (view instanceof ExpressionCategoryListItemView && categoryCanBeOpen) {
                    categoryCanBeOpen = false;
                    ExpressionCategoryListItemView item = (ExpressionCategoryListItemView) view;
                    if (item.getModel() != null && item.getModel().getSubscriptionState() != null) {
                        // A non-pro user tapping a category whose state is not AVAILABLE gets the
                        // pro popup, and the gate reopens so another tap works. A pro user, or any
                        // user on an AVAILABLE category, goes to the details.
                        if (!salesFlowManager.isUserPro() && !item.getModel().getSubscriptionState().equals(SubscriptionState.AVAILABLE)) {
                            initAndShowProPopup(ProPopUpFactory.Type.EXPRESSION_CATEGORIES_PRO, shopContainer);
                            categoryCanBeOpen = true;
                        } else {

                            // Category details open on the unknown-words tab with the category id
                            // and name; the gate stays closed until the back stack empties and
                            // refreshScreen runs.
                            createExpressionLearnerDetailsFragment(ExpressionLearnerType.CATEGORY_EXPRESSIONS, ExpressionLearnerTab.UNKNOWN_WORDS, item.getModel().getId(), item.getModel().getName());
                        }
                    } else {
                        // A missing model or subscription state is treated like a locked category.
                        initAndShowProPopup(ProPopUpFactory.Type.EXPRESSION_CATEGORIES_PRO, shopContainer);
                        categoryCanBeOpen = true;
                    }
                }



            }

            @Override
            public void onItemTapped(View view, int position) {

            }

            @Override
            public void onItemReleased(View view, int position) {

            }
        });

        // With nested scrolling off, the grid scrolls together with the surrounding scroll view
        // instead of on its own.
        categoryRecyclerView.setNestedScrollingEnabled(false);
        categoryRecyclerView.addOnItemTouchListener(categoryRecyclerViewClickListener);
        adapter = ExpressionCategoryRecyclerAdapter_.getInstance_(this);
        // Placeholder categories fill the grid until notifyUi replaces them; taps on them are
        // blocked by the closed gate.
        adapter.addAll(ExpressionLearnerDTO.createSkeletonExpressionCategories());
        layoutManager = new GridLayoutManager(this, 3);
        categoryRecyclerView.setHasFixedSize(true);
        categoryRecyclerView.setLayoutManager(layoutManager);
        categoryRecyclerView.setAdapter(adapter);

        favoriteExpressionsButton.bind(new View.OnClickListener() { //Favourites button view
            @Override
            public void onClick(View v) {
                AnalyticsManager_.getInstance_(ExpressionLearnerActivity.this).trackEvent(AnalyticsManager.CTAEvent.WORD_BUILDER_PRACTICE_FAVOURITE);
                // Favourites open for pro users or for timer-limited users with time left; for
                // example, a non-pro user whose timer reports no time gets the favourites pro
                // popup.
                if (salesFlowManager.isUserPro() || (lessonTimerAvailable() && lessonTimer != null && lessonTimer.hasTimeToSolveLessons())) {
                    createExpressionLearnerDetailsFragment(ExpressionLearnerType.FAVOURITE_EXPRESSIONS, ExpressionLearnerTab.UNKNOWN_WORDS, null, getResources().getString(R.string.Ux_Expression_Learner_Practice_Favourites_Expressions_Title));
                } else {
                    initAndShowProPopup(ProPopUpFactory.Type.FAVOURITES_PRO, shopContainer);
                }
            }
        });
        startPracticeButton.bind(new View.OnClickListener() { //Start practice button view
            @Override
            public void onClick(View v) {
                // Analytics failures are swallowed so tracking never blocks starting practice.
                try {
                    AnalyticsManager_.getInstance_(ExpressionLearnerActivity.this).trackEvent(AnalyticsManager.CTAEvent.WORD_BUILDER_PRACTICE_PASSIVE);
                } catch (Exception ignored) {

                }

                // Practice needs loaded data with at least MIN_REQUIRED_EXPRESSIONS_TO_PRACTICE
                // passive expressions. For a timer-limited user with no time left, it then shows
                // the timer pro popup and resets the button instead of requesting a lesson.
                if (expressionLearnerDTO != null && expressionLearnerDTO.getPassiveExpressionCount() >= MIN_REQUIRED_EXPRESSIONS_TO_PRACTICE) {
                    if (lessonTimerAvailable() && lessonTimer != null && !lessonTimer.hasTimeToSolveLessons()) {
                        initAndShowProPopup(ProPopUpFactory.Type.TIMER_PRO, shopContainer);
                        startPracticeButton.resetButton();
                    } else {
                        startPassiveExpressionLerner();
                    }
                } else {
                    showNotEnoughExpressionPopUp(startPracticeButton, ExpressionLearnerType.ACTIVE_AND_PASSIVE_EXPRESSIONS, true);
                }

            }
        });

        // The tooltip container is made visible only when the tooltip manager reports that this
        // screen's tooltip should show.
        if (shouldTooltipShow()) {
            tooltipContainer.setVisibility(View.VISIBLE);
            tooltipManager.createTooltip(this, TooltipType.EXPRESSION_LEARNER, tooltipContainer);
        }

        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // When the last detail fragment is popped, the title and shadow come back and the
                // screen reloads; this is what reopens the category gate after a category was
                // opened.
                if(getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    titleBar.setShadowInvisible(false);
                    titleBar.setTitle(getResources().getString(R.string.expressionLearnerTitle));
                    refreshScreen();
                }
            }
        });
    }

    /**
     * Timer gating applies only when the lesson-limit check passes, a current user exists, and
     * that user is not pro.
     */
    public boolean lessonTimerAvailable() {
        return hasTimeInLessonsLimit() && app.getCurrentUser() != null && !app.getCurrentUser().isPro();
    }

    /**
     * Runs on the UI thread with the fetched data. A null DTO is ignored, which leaves the screen
     * in its loading state with buttons disabled. Otherwise it stores the DTO for the practice
     * check and fills the counters, chart and favourites button. It posts an
     * ExpressionLearnerStartRunnable for this activity 500 ms later.
     */
    @UiThread
    void notifyUi(ExpressionLearnerDTO expressionLearnerDTO) {
        if (expressionLearnerDTO != null) {
            this.expressionLearnerDTO = expressionLearnerDTO;

            setButtonsEnabled(true);
            root.setVisibility(View.VISIBLE);

            hideXLoading();

            int active = expressionLearnerDTO.getActiveExpressionCount();
            int passive = expressionLearnerDTO.getPassiveExpressionCount();

            expressionMaxCounter.setText(getResources().getString(R.string.Ux_Expression_Learner_Max_Expressions_Counter, String.valueOf(expressionLearnerDTO.getAllExpressionCount())));
            expressionBarChart.bind(expressionLearnerDTO);

            passiveExpressionCounter.setText(String.valueOf(passive));
            activeExpressionCounter.setText(String.valueOf(active));

            activeProgressBar.setVisibility(View.GONE);
            passiveProgressBar.setVisibility(View.GONE);

            favoriteExpressionsButton.setBadge(expressionLearnerDTO.getFavouriteBadge());
            favoriteExpressionsButton.setFavouriteExpressionsCounter(expressionLearnerDTO.getFavouriteActiveCount(), expressionLearnerDTO.getFavouriteCount());

            new Handler().postDelayed(new ExpressionLearnerStartRunnable(this), 500);


            // The categories replace the placeholders, with a fade animation only on the first
            // load. The gate opens only when the category list is non-null, so a DTO without
            // categories keeps taps blocked.
            if (expressionLearnerDTO.getCategories() != null) {
                adapter.clear();
                adapter.addAllWithFadeAnim(expressionLearnerDTO.getCategories(), !initialized);
                adapter.notifyDataSetChanged();
                categoryCanBeOpen = true;
            }

            // The scroll and pulse requested by the extras wait until loading is hidden, so they
            // act on the filled layout.
            hideXLoading(new PulseLoadingView.DoneCallback() {
                @Override
                public void onDone() {
                    if (scrollToCategories) {
                        swipeDownToCategories();
                    }

                    if (pulseCategoryIcons) {
                        RunTask.statTask(200, new RunTask.TimerCallback() {
                            @Override
                            public void complete() {
                                pulseIcons();
                            }
                        });
                    }
                }
            }, false);

            // Set after every non-null DTO, so later loads skip the fade animation and the scroll
            // lock.
            initialized = true;
        }


    }

    @UiThread
    void swipeDownToCategories() {
        scrollableRoot.fullScroll(ScrollView.FOCUS_DOWN);
    }

    /**
     * Asks every adapter position's item view to pulse, after checking that the adapter and grid
     * exist.
     */
    public void pulseIcons() {
        if (adapter != null && categoryRecyclerView != null) {
            for (int idx = 0; idx < adapter.getItemCount(); idx++) {
                ExpressionCategoryListItemView view = (ExpressionCategoryListItemView) categoryRecyclerView.findViewHolderForAdapterPosition(idx).itemView;
                view.pulseIcon();
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Runs on a background thread and requests a lesson built from all expression types in the
     * passive group. A success goes to showExpressionLearner and a failure to the RetrofitError
     * overload of handleError.
     */
    @org.androidannotations.annotations.Background
    void startPassiveExpressionLerner() {
        webServerService.getExpressionTest(ExpressionType.ALL_EXPRESSIONS.getKey(), ExpressionGroup.PASSIVE.getKey(), new Callback<LessonDTO>() {
            @Override
            public void success(LessonDTO lessonDTO, Response response) {
                showExpressionLearner(lessonDTO);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                handleError(retrofitError);
            }
        });
    }

    /**
     * Error path for the lesson request. It hides loading and shows a dialog with the cause's
     * text, or an empty string; retry repeats the lesson request, not the screen fetch.
     */
    @org.androidannotations.annotations.UiThread
    void handleError(RetrofitError retrofitError) {
        hideXLoading();
        String errorMsg = "";
        if (retrofitError != null && retrofitError.getCause() != null) {
            errorMsg = retrofitError.getCause().toString();
        }

        handleError(new DialogMessage(errorMsg, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
            @Override
            public void onRetry() {
                if (!isFinishing()) {
                    startPassiveExpressionLerner();
                }
            }
        }));
    }

    /**
     * A valid lesson starts the content screen for result under RESOLVE_LESSON. An invalid one
     * shows its error message, or an empty string, with a retry that requests a new lesson.
     */
    @UiThread
    void showExpressionLearner(final LessonDTO lessonDTO) {
        hideXLoading();

        if (lessonDTO.isValid()) {
            ContentActivity_.intent(this).lesson(lessonDTO).startForResult(RESOLVE_LESSON);
        } else {
            String errorMsg = "";
            if (lessonDTO.getErrorMessage() != null)
                errorMsg = lessonDTO.getErrorMessage();

            handleError(new DialogMessage(errorMsg, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
                @Override
                public void onRetry() {
                    if (!isFinishing()) {
                        startPassiveExpressionLerner();
                    }
                }
            }));
        }
    }

    /**
     * Tells the user there are too few expressions. The favourites type gets its own message;
     * every other type uses the general one. Both the next and the cancel paths reset the button
     * and reapply the disabled style when buttonIsEnabledStyle is false. Only the next path also
     * closes the helper's dialogs.
     */
    public void showNotEnoughExpressionPopUp(final UxMainButtonView button, ExpressionLearnerType type, final boolean buttonIsEnabledStyle) {
        String message = type.equals(ExpressionLearnerType.FAVOURITE_EXPRESSIONS) ?
                getResources().getString(R.string.favourites_expressions_not_enough_words_popup_message) :
                getResources().getString(R.string.Ux_Expression_Learner_Not_Enough_Expression_Message);
        UXDialogManager dialogManager = new UXDialogManager.Builder()
                .setTitle(getResources().getString(R.string.Ux_Expression_Learner_Not_Enough_Expression_Title))
                .setTitleBottomPadding(Math.round(getResources().getDimension(R.dimen.Can_not_find_language_popUp_titleBottomPadding)))
                .setMessage(message)
                .setNextButtonText(getResources().getString(R.string.Ux_Expression_Learner_Not_Enough_Expression_Button))
                .setNextButtonTopMargin(Math.round(getResources().getDimension(R.dimen.Can_not_find_language_popUp_nextButtonTopMargin)))
                .setNextButtonListener(new UXDialogManager.DialogWithCheckBoxHandler.DialogNextCallback() {
                    @Override
                    public void onNext(List<DialogItemVM> selectedItems) {
                        button.resetButton();
                        simplePopupHelper.closeDialogs();
                        if (!buttonIsEnabledStyle) {
                            button.setDisabledStyle();
                        }
                    }
                }).setCancelCallback(new UXDialogManager.DialogWithCheckBoxHandler.DialogCancelCallback() {
                    @Override
                    public void onCancel() {
                        button.resetButton();
                        if (!buttonIsEnabledStyle) {
                            button.setDisabledStyle();
                        }
                    }
                }).showCloseButton()
                .build();

        simplePopupHelper.showUXDialog(this, dialogManager, true);
    }

    /**
     * Builds the detail fragment from the list type, first tab, optional category id and title,
     * then shows it and tracks it. Non-category callers pass a null id, which String.valueOf turns
     * into the label "null".
     */
    protected void createExpressionLearnerDetailsFragment(ExpressionLearnerType expressionLearnerType, ExpressionLearnerTab defaultTab, Integer categoryId, String title) {
        ExpressionLearnerDetailsFragment fragment = ExpressionLearnerDetailsFragment_.builder()
                .tabType(expressionLearnerType)
                .selectedTab(defaultTab)
                .categoryId(categoryId)
                .title(title)
                .build();

        showFragment(fragment);
        try {
            AnalyticsManager_.getInstance_(this).trackEvent(AnalyticsManager.CTAEvent.WORD_BUILDER_CATEGORY.setLabel(String.valueOf(categoryId)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the container's content and adds the change to the back stack. Pressing back then
     * pops it with the fade-out animation, and an empty back stack triggers the refresh listener
     * set in init.
     */
    protected void showFragment(Fragment fragment) {
        if (fragment != null && expressionLearnerContainer != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.fade_in,  0, 0, R.anim.fade_out);
            ft.replace(expressionLearnerContainer.getId(), fragment);
            ft.addToBackStack(null);
            ft.commit();
        }
    }

    /**
     * Reloads on each resume except the one after the info overlay; the flag is set back to true
     * so the following resume reloads again. The lesson timer is created on first need and polled
     * only while timer gating applies.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (needToRefresh) {
            refreshScreen();
        } else {
            needToRefresh = true;
        }

        if (lessonTimerAvailable()) {
            if (lessonTimer == null) {
                lessonTimer = LessonTimer_.getInstance_(this);
            }
            startLookingForAvailableTime();
        }
    }

    /**
     * Stops the timer polling started in onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (lessonTimerAvailable() && lessonTimer != null) {
            lessonTimer.stopLookingForRestartTimer();
        }
    }

    /**
     * The order matters: close the category gate, reset the views, lock scrolling only before the
     * first load, disable input, then fetch. The later notifyUi reverses each of these steps.
     */
    protected void refreshScreen() {
        categoryCanBeOpen = false;
        resetValues();
        if (!initialized) {
            scrollableRoot.setScrollingEnabled(false);
        }
        setButtonsEnabled(false);
        fetchData();
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Coming back from the info overlay skips the next reload in onResume.
        if (requestCode == INFO_DIALOG) {
            needToRefresh = false;
        }
    }

    /**
     * Replaces the default exit transition with this screen's fade animations.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.skills_fade_in, R.anim.skills_fade_out);
    }

    /**
     * After a pro purchase the screen reloads and the timer is stopped and dropped. With no timer,
     * the null checks skip timer gating and hasTimeToSolveLessons reports true.
     */
    @org.greenrobot.eventbus.Subscribe
    public void onProSubscriptionEvent(ProSubscriptionEvent event) {
        refreshScreen();
        if (lessonTimer != null) {
            lessonTimer.stopLookingForRestartTimer();
            lessonTimer = null;
        }
    }

    /**
     * Detaches the title bar listeners, the grid touch listener and the tooltip views, and hides
     * loading.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        titleBar.removeListenerrs();
        categoryRecyclerView.removeOnItemTouchListener(categoryRecyclerViewClickListener);
        categoryRecyclerViewClickListener = null;
        if (tooltipManager != null) tooltipManager.removeTooltipViews(tooltipContainer);
        hideXLoading();
    }

    /**
     * With no timer, for example after a pro purchase, this reports true; otherwise it asks the
     * timer.
     */
    public boolean hasTimeToSolveLessons() {
        if(lessonTimer != null)
            return lessonTimer.hasTimeToSolveLessons();

        return true;
    }

    /**
     * Shows the timer pro popup only while the shop container view exists.
     */
    public void showRunOutOfTimeProPopup() {
        if(shopContainer != null)
            initAndShowProPopup(ProPopUpFactory.Type.TIMER_PRO, shopContainer);
    }
}
