/*
 * Shows a tabbed pager of expression lists for one learner type, with a start button that fetches
 * a practice lesson for the selected tab. init builds two or three list pages depending on
 * tabType, links the tab bar to the pager and colours the indicator per tab. The first scroll
 * callback then calls initFirstPage, which jumps to selectedTab and sets tabInitialized; after
 * that, page changes update selectedTab, animate the button title and bind the newly shown list
 * page. List pages push counts back through updateTabBar, which stores expressionHeaderInfo, fills
 * the tab counters and enables the button. startButtonClicked reads those counts, locks the UI and
 * runs one of two background fetches, whose callbacks either open the lesson screen or go to
 * handleError, where retry repeats the fetch and setUIEnabled unlocks the screen.
 */
package com.application.xeropan.fragments;

import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.ColorRes;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.application.xeropan.ContentActivity_;
import com.application.xeropan.ExpressionLearnerActivity;
import com.application.xeropan.R;
import com.application.xeropan.adapters.ExpressionLearnerAdapter;
import com.application.xeropan.core.XActivity;
import com.application.xeropan.core.XFragment;
import com.application.xeropan.interfaces.ExpressionTabController;
import com.application.xeropan.models.dto.ExpressionHeaderInfoDTO;
import com.application.xeropan.models.dto.LessonDTO;
import com.application.xeropan.models.enums.ExpressionLearnerTab;
import com.application.xeropan.models.enums.ExpressionLearnerType;
import com.application.xeropan.net.WebServerService;
import com.application.xeropan.presentation.SimpleSuccessCallback;
import com.application.xeropan.uielements.ExpressionLearnerViewPager;
import com.application.xeropan.utils.DialogErrorMessageAdapter;
import com.application.xeropan.utils.DialogMessage;
import com.application.xeropan.utils.UiUtils;
import com.application.xeropan.views.ExpressionLearnerTabView;
import com.application.xeropan.views.ExpressionLearnerTabView_;
import com.application.xeropan.views.UxMainButtonView;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Acts as its own tab view provider for the SmartTabLayout and as the ExpressionTabController
 * passed into each list page's bind call, so pages can report counts back through updateTabBar.
 */
@EFragment(R.layout.fragment_expression_learner_details)
public class ExpressionLearnerDetailsFragment extends XFragment implements SmartTabLayout.TabProvider, ExpressionTabController {

    private static final String TAG = ExpressionLearnerDetailsFragment.class.getSimpleName();

    @Bean
    protected WebServerService webServerService;

    @ViewById
    protected RelativeLayout expressionLearnerHeader;

    @ViewById
    protected UxMainButtonView startLessonButton;
    @ViewById
    protected SmartTabLayout expressionTabBar;
    @ViewById
    protected ExpressionLearnerViewPager expressionViewPager;
    /**
     * Defaults to ACTIVE_AND_PASSIVE_EXPRESSIONS when no argument is given; it decides the page
     * count and maps tab positions to ExpressionLearnerTab values and back.
     */
    @FragmentArg
    protected ExpressionLearnerType tabType = ExpressionLearnerType.ACTIVE_AND_PASSIVE_EXPRESSIONS;
    /**
     * Read in init for the button title and the first page position, then overwritten in
     * onPageSelected, so it has to be set before the views are injected.
     */
    @FragmentArg
    protected ExpressionLearnerTab selectedTab;
    /**
     * A non-null id selects the per-category lesson request and is also passed to every bind call;
     * null selects the plain expression test.
     */
    @FragmentArg
    protected Integer categoryId;
    /**
     * Only a non-empty value replaces the activity's title bar text.
     */
    @FragmentArg
    protected String title;
    /**
     * View Pager
     */
    private FragmentPagerItems pages;
    /**
     * Built once in init over pages; getPage can return null for a page whose fragment does not
     * exist yet, which is why each caller checks it.
     */
    private ExpressionLearnerAdapter adapter;

    /**
     * Stays null until a list page calls updateTabBar; the start button is kept disabled until
     * then.
     */
    private ExpressionHeaderInfoDTO expressionHeaderInfo;

    /**
     * Passed to every bind call; it becomes false the first time the tab counters are filled and
     * nothing in this class sets it back to true.
     */
    private boolean enableTabRefresh = true;
    /**
     * Set once the first page has been positioned; until then onPageSelected ignores events and
     * onResume skips its refresh.
     */
    private boolean tabInitialized;

    private ExpressionLearnerActivity getExpressionLearnerActivity() {
        return (ExpressionLearnerActivity) getActivity();
    }

    /**
     * Moves the pager, the tab highlight and the list binding to the given position without a user
     * swipe. A negative position returns early and leaves tabInitialized false, so the next scroll
     * callback tries again.
     */
    private void initFirstPage(int selectedTabPosition) {
        if (!isAdded() || !(selectedTabPosition >= 0)) return;
        // The offset assumes every page is one screen wide; for example position 2 on a 1080 px
        // wide screen scrolls to x = 2160.
        int x = UiUtils.getWidth(getContext()) * selectedTabPosition;
        if (expressionViewPager != null) {
            expressionViewPager.setCurrentItem(selectedTabPosition);
            expressionViewPager.scrollTo(x, 0);

        }
        // Only the selected tab is marked here; the other tabs keep the state they were built
        // with.
        if (expressionTabBar != null && expressionTabBar.getTabAt(selectedTabPosition) != null) {
            ((ExpressionLearnerTabView) expressionTabBar.getTabAt(
                    selectedTabPosition)).itemSelected(true);
        }
        if (adapter != null) {
            if (adapter.getPage(selectedTabPosition) != null) {
                ((ExpressionListFragment) adapter.getPage(selectedTabPosition))
                        .bind(selectedTab, tabType.getExpressionType(), this, categoryId, enableTabRefresh);
            }
        }

        // Reached whenever the fragment is added and the position is non-negative, even if the
        // pager, tab view or page was missing.
        this.tabInitialized = true;
    }

    private boolean isExpressionLearnerActivity() {
        return getActivity() instanceof ExpressionLearnerActivity;
    }

    private boolean isXActivityInstance() {
        return getActivity() instanceof XActivity;
    }

    /**
     * Picks the count that matches selectedTab. With no header info yet the count stays 0 and the
     * button gets the disabled style; for example PASSIVE_WORDS with a passive count of 3 gives
     * the enabled style.
     */
    private void setButtonState() {
        if (!isAdded()) return;
        int numberOfWord = 0;

        if (expressionHeaderInfo != null)
            switch (selectedTab) {
                case UNKNOWN_WORDS:
                    numberOfWord = expressionHeaderInfo.getUnknownExpressionCount();
                    break;
                case PASSIVE_WORDS:
                    numberOfWord = expressionHeaderInfo.getPassiveExpressionCount();
                    break;
                case ACTIVE_WORDS:
                    numberOfWord = expressionHeaderInfo.getActiveExpressionCount();
                    break;
            }
        // Only the look changes here; whether the button is enabled is set through
        // setStartButtonEnabled.
        if (numberOfWord < 1)
            startLessonButton.setDisabledStyle();
        else
            startLessonButton.setEnabledStyle();

    }


    /**
     * Change Button title
     *
     * @param oldPosition old Tab position
     */
    private void setButtonTitle(int oldPosition) {
        if (!isAdded() || startLessonButton == null) return;
        // Called after selectedTab has already changed, so comparing the old position with the new
        // one gives the direction: moving from tab 2 to tab 0 slides RIGHT, from tab 0 to tab 1
        // slides LEFT.
        UxMainButtonView.SlideDirection slideDirection = oldPosition > tabType.getTabPosition(selectedTab) ?
                UxMainButtonView.SlideDirection.RIGHT : UxMainButtonView.SlideDirection.LEFT;
        startLessonButton.changeTitleWithSlideAnim(getResources().getString(selectedTab.getPracticeButtonTitleRes()),
                slideDirection);
        setButtonState();
    }

    private void setStartButtonEnabled(boolean enabled) {
        if (enabled) {
            startLessonButton.enableButton();
        } else {
            startLessonButton.disableButton(false);
        }
    }

    /**
     * UNLOCK UI
     */
    private void setUIEnabled() {
        // Does nothing until the button and header are bound.
        if (startLessonButton == null || expressionLearnerHeader == null) return;
        UiUtils.setEnabledAll(expressionLearnerHeader, true);
        expressionViewPager.setSwipeable(true);
        // Reverses the lock set in startExpressionLerner: the header is enabled again, swiping is
        // back on and the button is reset.
        startLessonButton.resetButton();
    }

    /**
     * Show not enough word pop up
     */
    private void showNotEnoughExpressionPopUp() {
        // Under any other host activity no popup is shown.
        if (isExpressionLearnerActivity()) {
            getExpressionLearnerActivity().showNotEnoughExpressionPopUp(startLessonButton, tabType, false);
        }
    }


    /**
     * Start Button Clicked
     */
    private void startButtonClicked() {

        boolean isEnoughWord = false;
        int numberOfWord = 0;

        // Uses the same tab-to-count mapping as setButtonState and needs expressionHeaderInfo,
        // which updateTabBar sets before it enables the button.
        switch (selectedTab) {
            case UNKNOWN_WORDS:
                numberOfWord = expressionHeaderInfo.getUnknownExpressionCount();

                break;
            case PASSIVE_WORDS:
                numberOfWord = expressionHeaderInfo.getPassiveExpressionCount();

                break;
            case ACTIVE_WORDS:
                numberOfWord = expressionHeaderInfo.getActiveExpressionCount();
                break;
        }
        // A single expression is enough to request a lesson.
        isEnoughWord = numberOfWord >= 1;

        if (isEnoughWord) {
            if (getContext() instanceof ExpressionLearnerActivity) {
                ExpressionLearnerActivity activity = (ExpressionLearnerActivity) getContext();
                // With no lesson timer the lesson starts straight away; with a timer it starts
                // only while time is left, otherwise the run-out-of-time popup is shown and the
                // button is reset.
                if (!activity.lessonTimerAvailable() || activity.hasTimeToSolveLessons()) {
                    startExpressionLerner();
                } else {
                    activity.showRunOutOfTimeProPopup();
                    startLessonButton.resetButton();
                }
            } else {
                // Hosts other than ExpressionLearnerActivity skip the timer check.
                startExpressionLerner();
            }
        } else {
            showNotEnoughExpressionPopUp();
        }
    }

    /**
     * Locks swiping and the header before the request so the tab cannot change while the lesson
     * for selectedTab loads; setUIEnabled undoes the lock.
     */
    private void startExpressionLerner() {
        expressionViewPager.setSwipeable(false);
        UiUtils.setEnabledAll(expressionLearnerHeader, false);
        if (categoryId != null) {
            getExpressionTestByCategory();
        } else {
            getExpressionTest();
        }
    }


    @Override
    public View createTabView(final ViewGroup container, final int position, final PagerAdapter adapter) {
        // Each tab view is built from the tab at that position and the total tab count; the
        // container and pager adapter are not used.
        return ExpressionLearnerTabView_
                .build(getContext(), tabType.getTabAtPosition(position), tabType.getTabsSize());
    }

    /**
     * Runs off the UI thread; the request carries the expression type key and the group key of the
     * selected tab. A null lesson shows a fixed error message whose retry calls this method again.
     */
    @Background
    protected void getExpressionTest() {
        if(!isAdded()) return;
        webServerService.getExpressionTest(tabType.getExpressionType().getKey(),
         selectedTab.getExpressionGroup().getKey(), new Callback<LessonDTO>() {
                    @Override
                    public void success(LessonDTO lessonDTO, Response response) {
                        if (lessonDTO != null) {
                            showExpressionLearner(lessonDTO);
                        } else {
                            handleError(getResources().getString(R.string.lesson_null_error),
                                    new SimpleSuccessCallback() {
                                        @Override
                                        public void success() {
                                            if (isAdded()) getExpressionTest();
                                        }
                                    });
                        }
                    }

                    @Override
                    public void failure(final RetrofitError error) {
                        // Network and server failures go to the RetrofitError overload, and retry
                        // repeats the same request.
                        handleError(error, new SimpleSuccessCallback() {
                            @Override
                            public void success() {
                                getExpressionTest();
                            }
                        });
                    }
                });
    }

    /**
     * Same flow as getExpressionTest with categoryId added to the request; startExpressionLerner
     * chooses it when categoryId is non-null.
     */
    @Background
    protected void getExpressionTestByCategory() {
        if(!isAdded()) return;
        webServerService.getExpressionTestByCategory(tabType.getExpressionType().getKey(),
                selectedTab.getExpressionGroup().getKey(), categoryId, new Callback<LessonDTO>() {
                    @Override
                    public void success(LessonDTO lessonDTO, Response response) {
                        if (lessonDTO != null) {
                            showExpressionLearner(lessonDTO);
                        } else {
                            handleError(getResources().getString(R.string.lesson_null_error),
                                    new SimpleSuccessCallback() {
                                        @Override
                                        public void success() {
                                            if (isAdded()) getExpressionTestByCategory();
                                        }
                                    });
                        }
                    }

                    @Override
                    public void failure(final RetrofitError error) {
                        handleError(error, new SimpleSuccessCallback() {
                            @Override
                            public void success() {
                                getExpressionTestByCategory();
                            }
                        });
                    }
                });
    }

    /**
     * Unlocks the UI first, so the screen is usable again whether or not a dialog appears. A
     * dialog is shown only when the host is an XActivity, and its retry runs only while this
     * fragment is still added.
     */
    @UiThread
    void handleError(String message, final SimpleSuccessCallback retryCallback) {
        if (!isAdded()) return;
        setUIEnabled();
        if (getActivity() == null) return;
        if (isXActivityInstance())
            getXActivity().handleError(new DialogMessage(message,
                    DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
                @Override
                public void onRetry() {
                    if (ExpressionLearnerDetailsFragment.this.isAdded()) {
                        retryCallback.success();
                    }
                }
            }));
    }

    /**
     * A null error falls back to the string overload with a generic message; otherwise the message
     * is the cause's toString, or empty when there is no cause.
     */
    @UiThread
    void handleError(RetrofitError error, final SimpleSuccessCallback retryCallback) {
        if (!isAdded()) return;
        if (error != null) {
            setUIEnabled();
            if (getActivity() == null) return;
            if (isXActivityInstance()) {
                String errorMessage = (error.getCause() != null) ? error.getCause().toString() : "";
                getXActivity().handleError(new DialogMessage(errorMessage,
                        DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
                    @Override
                    public void onRetry() {
                        if (ExpressionLearnerDetailsFragment.this.isAdded()) {
                            retryCallback.success();
                        }
                    }
                }));
            }
        } else {
            handleError(getResources().getString(R.string.unkonown_error_in_expression_learner_details_fragment), retryCallback);

        }
    }

    /**
     * Runs after view injection. The indicator colours and tab views are sized by
     * tabType.getTabsSize while the pages come from the switch below, so both must give the same
     * count.
     */
    @AfterViews
    protected void init() {
        expressionTabBar.setCustomTabView(this);

        if (getXActivity() instanceof ExpressionLearnerActivity) {
            ExpressionLearnerActivity xActivity = (ExpressionLearnerActivity) getXActivity();
            xActivity.getTitleBar().setShadowInvisible(true);
            if (title != null && !title.isEmpty()) {
                xActivity.getTitleBar().setTitle(title);
            }
        }

        // Category and favourite lists get three pages and active-and-passive gets two; all are
        // the same list fragment, told apart later by the tab passed to bind.
        switch (tabType) {
            case CATEGORY_EXPRESSIONS:
            case FAVOURITE_EXPRESSIONS:
                FragmentPagerItems.Creator builder =
                        FragmentPagerItems.with(getActivity());
                builder.add(ExpressionListFragment.class.getSimpleName(),
                        ExpressionListFragment_.class);
                builder.add(ExpressionListFragment.class.getSimpleName(),
                        ExpressionListFragment_.class);
                builder.add(ExpressionListFragment.class.getSimpleName(),
                        ExpressionListFragment_.class);
                pages = builder.create();
                // A limit of 2 keeps all three pages alive, so adapter.getPage can return any of
                // them once they have been created.
                expressionViewPager.setOffscreenPageLimit(2);
                break;
            case ACTIVE_AND_PASSIVE_EXPRESSIONS:
                FragmentPagerItems.Creator builder2 =
                        FragmentPagerItems.with(getActivity());
                builder2.add(ExpressionListFragment.class.getSimpleName(),
                        ExpressionListFragment_.class);
                builder2.add(ExpressionListFragment.class.getSimpleName(),
                        ExpressionListFragment_.class);
                pages = builder2.create();

                break;
        }

        adapter = new ExpressionLearnerAdapter(getChildFragmentManager(), pages);

        expressionViewPager.setSwipeable(true);
        expressionViewPager.setAdapter(adapter);
        expressionTabBar.setViewPager(expressionViewPager);

        // One colour per tab position, resolved from that tab's colour resource.
        int[] indicatorColors = new int[tabType.getTabsSize()];
        for (int i = 0; i < tabType.getTabsSize(); i++) {
            @ColorRes int colorRes = tabType.getTabAtPosition(i).getColorRes();
            indicatorColors[i] = getResources().getColor(colorRes);
        }
        expressionTabBar.setSelectedIndicatorColors(indicatorColors);

        expressionTabBar.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Each scroll event retries initFirstPage until tabInitialized is set.
                if (!tabInitialized) {
                    initFirstPage(tabType.getTabPosition(selectedTab));
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Events before the first page is placed are ignored, so the jump made by
                // initFirstPage does not rebind the page or animate the button.
                if (tabInitialized) {
                    // The old position has to be read before selectedTab is overwritten, because
                    // setButtonTitle compares it with the new one.
                    int oldTabPosition = tabType.getTabPosition(selectedTab);
                    selectedTab = tabType.getTabAtPosition(position);

                    // Marks only the new position as selected; the cast assumes every tab was
                    // built by createTabView.
                    for (int i = 0; i < adapter.getCount(); i++) {
                        ExpressionLearnerTabView tab =
                                (ExpressionLearnerTabView) expressionTabBar.getTabAt(
                                        i);
                        tab.itemSelected(i == position);
                    }

                    setButtonTitle(oldTabPosition);

                    // The page that becomes visible is bound with the new tab, so it lists that
                    // tab's expressions.
                    if (adapter != null) {
                        if (tabType != null && tabType.getExpressionType() != null) {
                            if (adapter.getPage(position) != null) {
                                ((ExpressionListFragment) adapter.getPage(position))
                                        .bind(selectedTab, tabType.getExpressionType(),
                                                ExpressionLearnerDetailsFragment.this, categoryId, enableTabRefresh);
                            }
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                Log.d(TAG, "onPageSelected: ");
            }
        });
        // The title comes from selectedTab, and clicks are routed to startButtonClicked.
        startLessonButton.bind(getResources().getString(selectedTab.getPracticeButtonTitleRes()), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startButtonClicked();
                    }
                }
        );
        // Stays disabled until a list page reports counts through updateTabBar.
        setStartButtonEnabled(false);
    }

    /**
     * Once the first page is placed, every resume unlocks the UI, disables the button until counts
     * arrive again, and refreshes the current page.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (tabInitialized) {
            setUIEnabled();
            setStartButtonEnabled(false);
            refreshCurrentPage(tabType.getTabPosition(selectedTab));
        }
    }

    /**
     * The current page refreshes at once, and every loaded page, the current one included, is also
     * marked with needToRefresh. If the current page is not loaded, no page is touched.
     */
    protected void refreshCurrentPage(int position) {
        if (adapter != null && adapter.getPage(position) != null) {
            ((ExpressionListFragment) adapter.getPage(position)).refresh();
            for (int i = 0; i < adapter.getCount(); i++) {
                if (adapter.getPage(i) != null) {
                    ((ExpressionListFragment) adapter.getPage(i)).needToRefresh();
                }
            }
        }
    }

    /**
     * Three outcomes: a valid lesson with tests opens the lesson screen, a valid lesson with no
     * tests unlocks the UI and shows the not-enough popup, and an invalid lesson goes to
     * handleError.
     */
    @UiThread
    void showExpressionLearner(final LessonDTO lessonDTO) {
        if (!isAdded()) return;
        if (lessonDTO.isValid()) {
            if (lessonDTO.getExpressionTests() != null && lessonDTO.getExpressionTests().size() != 0) {
                // True only for the unknown-words tab in category mode; favourite lists on the
                // same tab pass false.
                boolean isUnknownWords = tabType != null && selectedTab != null && tabType.equals(ExpressionLearnerType.CATEGORY_EXPRESSIONS) && selectedTab.equals(ExpressionLearnerTab.UNKNOWN_WORDS);
                ContentActivity_.intent(this).lesson(lessonDTO).unknownExpressionExercise(isUnknownWords).startForResult(2000);
                // The button is reset half a second later, and only if the fragment is still
                // added; header and swiping stay locked until onResume calls setUIEnabled.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded()) {
                            startLessonButton.resetButton();
                        }
                    }
                }, 500L);
            } else {
                setUIEnabled();
                showNotEnoughExpressionPopUp();
            }
        } else {
            // An invalid lesson shows its own error message. Retry requests a new lesson.
            handleError(lessonDTO.getErrorMessage(), new SimpleSuccessCallback() {
                @Override
                public void success() {
                    if (isAdded()) {
                        startExpressionLerner();
                    }
                }
            });
        }
    }

    /**
     * Ignores null counts and calls made before the tab bar is bound; otherwise stores the counts,
     * enables the button and refreshes the counters and the button style.
     */
    @Override
    public void updateTabBar(ExpressionHeaderInfoDTO expressionHeaderInfo) {

        if (expressionHeaderInfo != null && expressionTabBar != null) {
            this.expressionHeaderInfo = expressionHeaderInfo;
            setStartButtonEnabled(true);
            updateTabCounters(expressionHeaderInfo);
            setButtonState();
        }


    }

    /**
     * Counter positions follow the page order: unknown, passive, active for three tabs, and
     * passive, active for two. For example, counts of unknown 4, passive 0 and active 7 in
     * category mode give tabs 0 to 2 the counters 4, 0 and 7.
     */
    protected void updateTabCounters(ExpressionHeaderInfoDTO expressionHeaderInfo) {
        enableTabRefresh = false;
        switch (tabType) {
            case CATEGORY_EXPRESSIONS:
            case FAVOURITE_EXPRESSIONS:
                ((ExpressionLearnerTabView) expressionTabBar.getTabAt(0)).setTabCounter(expressionHeaderInfo.getUnknownExpressionCount());
                ((ExpressionLearnerTabView) expressionTabBar.getTabAt(1)).setTabCounter(expressionHeaderInfo.getPassiveExpressionCount());
                ((ExpressionLearnerTabView) expressionTabBar.getTabAt(2)).setTabCounter(expressionHeaderInfo.getActiveExpressionCount());
                break;
            case ACTIVE_AND_PASSIVE_EXPRESSIONS:
                ((ExpressionLearnerTabView) expressionTabBar.getTabAt(0)).setTabCounter(expressionHeaderInfo.getPassiveExpressionCount());
                ((ExpressionLearnerTabView) expressionTabBar.getTabAt(1)).setTabCounter(expressionHeaderInfo.getActiveExpressionCount());
                break;
        }
    }
}
