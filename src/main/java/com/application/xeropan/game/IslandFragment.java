/*
 * Runs the island screen: a scroll view of one island's thematic cards plus optional classroom
 * cards, bonus lessons, a follow-us block, a HUD and a CEO message. The host activity calls bind
 * with island data, which either rebuilds the cards for a new island or rebinds the existing ones.
 * Once the CEO message has loaded, the fragment either scrolls to and expands a thematic card or
 * posts a delayed continue-lesson popup. Switching islands starts in startNextLevelLoadingAnim; a
 * bind that arrives while that animation runs is parked in pendingIslandRequest and replayed when
 * it ends, and hideLoadingIslandAnim clears the jump flags. Several shared boolean fields decide
 * whether auto-scroll, the popup or the first-thematic tutorial mask applies, and @Subscribe
 * handlers, registered with ServiceBus between onCreate and onDestroy, react to login, timer,
 * subscription and CEO-hide events.
 */
package com.application.xeropan.game;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.application.xeropan.LessonListActivity_;
import com.application.xeropan.R;
import com.application.xeropan.classroom.activity.ClassRoomPagerActivity_;
import com.application.xeropan.classroom.model.ClassRoom;
import com.application.xeropan.classroom.utils.ClassRoomDataHolder;
import com.application.xeropan.core.ServiceBus;
import com.application.xeropan.core.XFragment;
import com.application.xeropan.core.event.CeoMessageHideEvent;
import com.application.xeropan.core.event.LessonRecommendationItemViewClickedEvent;
import com.application.xeropan.core.event.LoginAttemptEvent;
import com.application.xeropan.core.event.ProSubscriptionEvent;
import com.application.xeropan.core.event.TimerClickEvent;
import com.application.xeropan.fragments.IslandLoginRecommendationFragment;
import com.application.xeropan.fragments.IslandLoginRecommendationFragment_;
import com.application.xeropan.models.ChargedAlertDTO;
import com.application.xeropan.models.dto.IslandDTO;
import com.application.xeropan.models.dto.LessonDTO;
import com.application.xeropan.models.dto.NotificationDTO;
import com.application.xeropan.models.dto.OptionsDTO;
import com.application.xeropan.models.dto.ThematicDTO;
import com.application.xeropan.models.dto.UserDTO;
import com.application.xeropan.models.enums.NotificationType;
import com.application.xeropan.models.enums.ThematicType;
import com.application.xeropan.net.AnalyticsManager;
import com.application.xeropan.net.AnalyticsManager_;
import com.application.xeropan.presentation.CeoMessageType;
import com.application.xeropan.presentation.SimpleSuccessCallback;
import com.application.xeropan.utils.AnimationHelper;
import com.application.xeropan.utils.DialogErrorMessageAdapter;
import com.application.xeropan.utils.DialogMessage;
import com.application.xeropan.utils.IslandRes;
import com.application.xeropan.utils.UiUtils;
import com.application.xeropan.utils.tutorial.MaskedTutorialView;
import com.application.xeropan.utils.tutorial.Rectangle;
import com.application.xeropan.utils.tutorial.RoundedRect;
import com.application.xeropan.utils.tutorial.ViewTarget;
import com.application.xeropan.views.CeoMessageView;
import com.application.xeropan.views.ContinueWithLastLearnedLessonView;
import com.application.xeropan.views.ContinueWithLastLearnedLessonView_;
import com.application.xeropan.views.IslandHudView;
import com.application.xeropan.views.IslandLoadingView;
import com.application.xeropan.views.IslandLoadingView_;
import com.application.xeropan.views.IslandThematicListItemView;
import com.application.xeropan.views.IslandThematicListItemView_;
import com.application.xeropan.views.LessonRecommendationsView;
import com.application.xeropan.views.OverScrollNestedScrollView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.LongClick;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EFragment(R.layout.fragment_island)
public class IslandFragment extends XFragment implements IslandThematicListItemView.ExpandedStateListener {

    /**
     * Durations and delays below are in milliseconds. This one is how long smoothScrollTo takes to
     * animate scrollY to its target.
     */
    private static final int SCROLL_ANIM_DURATION = 500;
    /**
     * How long showContinueWithLastLearnedLessonOptionWithTiming waits before the popup runnable
     * runs. startNextLevelLoadingAnim can still cancel the runnable inside this window.
     */
    private static final int CONTINUE_LESSON_DELAY = 300;
    /**
     * Wait before a card expands, used both by expandThematicItem and by the tutorial runnable
     * posted in findAndExpandThematicItem.
     */
    private static final int OPEN_THEMATIC_ITEM_DELAY = 600;
    /**
     * The scale and translation durations time the two stages of the island-change animation, and
     * the alpha duration times the fade back in.
     */
    private static final int SHOW_ISLAND_LOADING_SCALE_DURATION = 350;
    private static final int SHOW_ISLAND_LOADING_TRANSLATION_DURATION = 700;
    private static final int HIDE_ISLAND_LOADING_ALPHA_DURATION = 500;

    /**
     * Used both for the continue-popup slide-in and for the overscroll spring-back.
     */
    private static final int NORMAL_ANIM_DURATION = 300;

    /**
     * Overscroll cap as a fraction of screenHeight. With a 2000 px screen, content stops following
     * the finger once its translation would reach 400 px.
     */
    private static final float OVERSCROLL_MAX_VALUE = 0.20f;
    /**
     * Pixels past the title anchor after which the HUD background holds at HUD_MAX_ALPHA
     * regardless of the fade formula.
     */
    private static final int ISLAND_ITEM_SCROLL_TRESHOLD = 70;
    /**
     * Upper bound for the HUD background alpha set in handleHudAlphaByScrollState.
     */
    private static final float HUD_MAX_ALPHA = 0.7f;

    /**
     * Lets init find an existing login recommendation child fragment after recreation instead of
     * adding a second one.
     */
    private static final String LOGIN_RECOMMENDATION_TAG = "login_recommendation_tag";

    /**
     * These views are injected after inflation and are null until then, which is why many methods
     * below check them or isAdded first.
     */
    @ViewById
    ConstraintLayout root;
    @ViewById
    ImageView illustrationBg;
    @ViewById
    ImageView illustrationContent;
    @ViewById
    OverScrollNestedScrollView scrollView;
    @ViewById
    ImageView titleImage;
    @ViewById
    View headerView;
    @ViewById
    View headerBgView;
    @ViewById
    LinearLayout titleContainer;
    @ViewById
    LinearLayout classRoomsContainer;
    /**
     * Made visible by setIslandScreenEnabled(false) to absorb touches during auto-scroll and
     * island jumps; GONE lets touches reach the island again.
     */
    @ViewById
    View clickTrap;
    @ViewById
    TextView levelTitle;
    @ViewById
    TextView levelName;
    @ViewById
    LinearLayout thematicContainer;
    @ViewById
    IslandHudView islandHud;
    @ViewById
    CeoMessageView ceoMessageView;
    @ViewById
    FrameLayout loginRecommendationContainer;
    @ViewById
    LessonRecommendationsView bonusLessonsView;
    @ViewById
    LessonRecommendationsView followUsView;
    @ViewById
    FrameLayout bonusLessonsMask;
    @ViewById
    LinearLayout myClassesTitleContainer;
    @ViewById
    TextView myClassesTitle;
    /**
     * Hosts the continue-lesson popup. It is GONE while no popup is attached.
     */
    @ViewById
    FrameLayout continueLastLearnedLessonContainer;
    /**
     * Receives the IslandLoadingView during an animated island jump. onIslandLoadingHidden empties
     * it again.
     */
    @ViewById
    FrameLayout islandLoadingViewContainer;
    @ViewById
    ConstraintLayout islandContentContainer;
    /**
     * The tutorial mask is drawn into this container, and it is also one of the views faded in and
     * later removed with the tutorial.
     */
    @ViewById
    FrameLayout tutorialViewContainer;

    @ViewById
    ConstraintLayout levelChooserHud;
    /**
     * Faded in together with the tutorial mask and removed when the tutorial finishes.
     */
    @ViewById
    FrameLayout islandHudMask;

    /**
     * Saved and restored with instance state, so prepareForNotch can reuse a measured notch height
     * after recreation instead of measuring again.
     */
    @InstanceState
    int notchSize = 0;

    /**
     * Id of the island currently bound. It stays 0 until the first bind completes, and bind
     * updates it only after choosing between the rebuild and refresh paths.
     */
    private int islandId = 0;
    /**
     * Filled by setHeaderViewHeight. It feeds the overscroll cap and the downward distance of the
     * backward island-change animation.
     */
    private int screenHeight = 0;

    /**
     * When true, expandThematicItem does nothing and isAutoScrollEnabled returns false. It is
     * recomputed on every setThematicItems or refreshThematicItems.
     */
    private boolean allThematicsCompleted = false;

    /**
     * Data from the latest bind, read later by the CEO callback, the tutorial, the popup and
     * analytics.
     */
    IslandDTO islandDTO;

    /**
     * loginInProgress spans a START login event until SUCCESS or ERROR. logPurchaseInProgress
     * blocks overlapping purchase logs. jumpToNewIslandInProgress runs from
     * startNextLevelLoadingAnim until hideLoadingIslandAnim. jumpToNewIslandAnimInProgress covers
     * only the loading animation, during which bind defers new-island data.
     */
    private boolean loginInProgress, logPurchaseInProgress, jumpToNewIslandInProgress, jumpToNewIslandAnimInProgress;

    /**
     * Entries are added and removed in onExpandedStateChange. A non-empty list makes
     * findAndExpandThematicItem skip scrolling unless a scroll was explicitly requested.
     */
    private ArrayList<Integer> expandedThematicsStack;
    /**
     * Set when the user leaves for a lesson list or taps a recommendation. While set,
     * findAndExpandThematicItem scrolls even if a card is expanded, and the continue popup option
     * is off. ceoMessageReady clears it.
     */
    private boolean hasToUseScrollingInsteadContinueWithLastLearnedPopup = false;

    /**
     * Latest bind received during the island-change animation; later binds overwrite earlier ones,
     * so only the newest is replayed.
     */
    private PendingIslandRequest pendingIslandRequest;
    /**
     * Child fragment shown above the island for users without linked accounts. It is null when not
     * created or after a successful login.
     */
    private IslandLoginRecommendationFragment islandLoginRecommendationFragment;

    /**
     * Non-null exactly while a continue popup view is attached to its container.
     */
    private ContinueWithLastLearnedLessonView continueWithLastLearnedLessonView;

    /**
     * While true, scroll changes leave the HUD alpha alone. onThematicClick clears it.
     */
    private boolean isScrolledToFirstItemInABTest;
    /**
     * Card views keyed by thematic id (Integer) and by classroom id (String), so later binds can
     * update cards in place.
     */
    private HashMap<Integer, IslandThematicListItemView> thematicItemViews;
    private HashMap<String, IslandThematicListItemView> classRoomItemViews;

    /**
     * Main-looper handler and the runnable posted on it for the continue popup. Keeping both as
     * fields lets startNextLevelLoadingAnim remove a still-queued post.
     */
    private Handler showContinueWithLastLearnedLessonHandler;
    private Runnable showContinueWithLastLearnedLessonRunnable;
    /**
     * Keeps the popup from appearing twice. onResume and its public setter recompute it from
     * whether the popup view is fully opaque.
     */
    private boolean isContinueWithLastLearnedLessonPopupShownInThisLifecycle;

    /**
     * Set from bind's waitForlevelUpPopUp argument or when a CEO notification loads. While true,
     * the continue popup option is off.
     */
    private boolean dialogWillAppearOnIsland = false;
    /**
     * maskedTutorialView is non-null while the first-thematic mask is on screen.
     * maskedTutorialViewInitialized stays true once it has been shown, which turns off
     * shouldForceTapToFirstThematic and gates shouldScrollFirstThematicItemToCenterOfScreen.
     */
    private MaskedTutorialView maskedTutorialView;
    private boolean maskedTutorialViewInitialized;

    /**
     * Shared gate for both auto-scroll and the continue popup. findAndExpandThematicItem clears it
     * after handling a last-learned thematic; onStart and a recommendation click set it again.
     */
    private boolean hasToEnableContinueWithLastLearnedLessonLogic = true;
    /**
     * Set when a classroom is opened. It suppresses the continue popup for the next CEO message
     * load, which then resets it.
     */
    private boolean navigatedBackFromClassroom = false;

    /**
     * Ensures the tutorial mask is built at most once per fragment instance, even if its runnable
     * fires again.
     */
    private boolean maskedTutorialAnimBegun;

    /**
     * The framework recreates fragments through a public no-argument constructor, so this must
     * stay.
     */
    public IslandFragment() {

    }

    /**
     * Called from ceoMessageReady during a jump and from handleIslandLoadingError. It brings the
     * hidden scroll view back through hideLoadingIslandAnim when the view exists.
     */
    private void finishJumpToNewIslandProcess() {
        if (!isAdded()) {
            return;
        }
        if (scrollView != null) {
            hideLoadingIslandAnim();
        }
    }

    @LongClick(R.id.levelTitle)
    void startTestActivity() {

    }

    /**
     * Removes the child fragment after a successful login and drops the reference, so
     * handleLoginRecommendationVisibility stops touching it.
     */
    private void removeLoginRecommendation() {
        if (islandLoginRecommendationFragment != null) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.remove(islandLoginRecommendationFragment);
            transaction.commit();
            islandLoginRecommendationFragment = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fully opaque popup (alpha 1) counts as already shown. A missing or still-animating
        // popup counts as not shown, so it may be shown again.
        isContinueWithLastLearnedLessonPopupShownInThisLifecycle = continueWithLastLearnedLessonView == null ? false : continueWithLastLearnedLessonView.getAlpha() == 1f;
        // Restart-time lookup is paired with stopLookingForRestartTime in onPause under the same
        // condition.
        if (islandHud != null && hasTimeInLessonsLimit()) {
            islandHud.startLookingForRestartTime();
        }
    }

    /**
     * Sends the first-island analytics event while the welcome tutorial is not done and the event
     * has not yet been recorded. The flag is set only after trackEvent returns, so a thrown
     * exception leaves it unset and the next bind tries again.
     */
    private void handleFirstTimeIslandAnalytics() {
        if (!app.getSettings().isWelcomeTutorialDone() && !app.getSettings().isFirstTimeIslandAnalyticsSent()) {
            try {
                AnalyticsManager_.getInstance_(getContext()).trackEvent(AnalyticsManager.CTAEvent.FIRST_TIME_ISLAND.setLabel(String.valueOf(islandDTO.getId())));
                app.getSettings().setFirstTimeIslandAnalyticsSent(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens or closes the recommendation container based on the current user's
     * isLoginRecommending. It is skipped during a login so the container is not toggled mid-login.
     */
    private void handleLoginRecommendationVisibility() {
        if (islandLoginRecommendationFragment == null || loginInProgress) {
            return;
        }
        if (app.getCurrentUser().isLoginRecommending()) {
            islandLoginRecommendationFragment.openContainer();
        } else {
            islandLoginRecommendationFragment.closeContainer(null);
        }
    }

    /**
     * A positive notchSize means the height is already known from restored state or an earlier
     * call, so measuring is skipped. Otherwise it measures only when the device reports a notch.
     * Either way the HUD and login container are pushed down by that height.
     */
    private void prepareForNotch() {
        if (notchSize > 0) {
            islandHud.prepareForNotch(notchSize);
            UiUtils.setMargin(loginRecommendationContainer, null, notchSize, null, null);
            return;
        }
        if (UiUtils.hasNotch(getActivity())) {
            notchSize = UiUtils.getNotchHeight(getActivity());
            islandHud.prepareForNotch(notchSize);
            UiUtils.setMargin(loginRecommendationContainer, null, notchSize, null, null);
        }
    }

    /**
     * Applies the island's images and primary color to every content section, so gaps between
     * sections and translated sections show the same color.
     */
    private void setIslandResources(int islandId, Boolean forceThematic) {
        if (!isAdded()) {
            return;
        }
        IslandRes islandRes = UiUtils.getIslandResById(islandId);
        illustrationBg.setImageResource(islandRes.getIllustrationBackgroundRes());
        illustrationContent.setImageResource(islandRes.getIllustrationContentRes());
        titleImage.setImageResource(islandRes.getIllustrationFooterRes());

        root.setBackgroundColor(getResources().getColor(islandRes.getPrimaryColorRes()));
        scrollView.setBackgroundColor(getResources().getColor(islandRes.getPrimaryColorRes()));
        thematicContainer.setBackgroundColor(getResources().getColor(islandRes.getPrimaryColorRes()));
        bonusLessonsView.setBackgroundColor(getResources().getColor(islandRes.getPrimaryColorRes()));
        classRoomsContainer.setBackgroundColor(getResources().getColor(islandRes.getPrimaryColorRes()));
        followUsView.setBackgroundColor(getResources().getColor(islandRes.getPrimaryColorRes()));
        headerBgView.setBackgroundColor(getResources().getColor(islandRes.getPrimaryColorRes()));

        // bind passes true only for a non-null, empty classroom list, and init passes false. True
        // paints the title row with the primary color; false leaves it transparent.
        if (forceThematic) {
            levelName.setBackgroundColor(getResources().getColor(islandRes.getPrimaryColorRes()));
            titleContainer.setBackgroundColor(getResources().getColor(islandRes.getPrimaryColorRes()));
        } else {
            levelName.setBackgroundColor(getResources().getColor(R.color.transparent));
            titleContainer.setBackgroundColor(getResources().getColor(R.color.transparent));
        }
        // Texts come from resources named by island id; for island 3, island_level_name_3 and
        // island_level_title_3.
        levelName.setText(getResources().getString(UiUtils.getStringResName(getContext(), "island_level_name_" + islandId)));
        levelTitle.setText(getResources().getString(UiUtils.getStringResName(getContext(), "island_level_title_" + islandId)));
    }

    /**
     * Copies an animator's current float value into the Y translation of the sections
     * handleOverscroll moves. illustrationContent is not listed because
     * resetOverScrolledStateToBase animates it directly, so all of them spring back together.
     */
    public void onTranslationUpdate(ValueAnimator updatedAnimation) {
        float newTranslation = (float) updatedAnimation.getAnimatedValue();
        thematicContainer.setTranslationY(newTranslation);
        titleContainer.setTranslationY(newTranslation);
        titleImage.setTranslationY(newTranslation);

        classRoomsContainer.setTranslationY(newTranslation);
        myClassesTitleContainer.setTranslationY(newTranslation);
        bonusLessonsView.setTranslationY(newTranslation);
        followUsView.setTranslationY(newTranslation);
        headerBgView.setTranslationY(newTranslation);
    }

    @UiThread
    protected void ceoMessageReady() {
        // During an island jump this finishes the jump, which expands a card later. Otherwise it
        // expands a card now and shows the HUD.
        if (jumpToNewIslandInProgress) {
            finishJumpToNewIslandProcess();
        } else {
            findAndExpandThematicItem();
            islandHud.setHudVisibility(true);
        }
        // Cleared after the synchronous expand path has read it, so one lesson-list return causes
        // at most one forced scroll.
        hasToUseScrollingInsteadContinueWithLastLearnedPopup = false;
        // A classroom join saved for after a restart runs once. The flag is cleared only when the
        // host is a GameActivity that handled it.
        if (app.getSettings().getClassRoomCode() != null && app.getSettings().isNeedsToJoinClassAfterRestart()) {
            if (getXActivity() instanceof GameActivity) {
                ((GameActivity) getXActivity()).handleClassroomJoin(false);
                app.getSettings().setNeedsToJoinClassAfterRestart(false);
            }
        }
    }

    /**
     * True when the id differs or no cards exist. Rebinding the same island after
     * resetAndClearScrollView therefore still rebuilds.
     */
    private boolean isNemIsland(int newIsland) {
        return islandId != newIsland || thematicItemViews.size() == 0;
    }

    /**
     * Returns the view's top on screen in pixels, or 0 for null.
     */
    private int findViewAbsoluteYPositionOnScreen(View myView) {
        if (myView != null) {
            int[] location = new int[2];
            myView.getLocationOnScreen(location);
            return location[1];
        } else {
            return 0;
        }
    }

    /**
     * Turns a screen Y into a scrollY target by adding the current scroll and subtracting the HUD
     * height, so the item stops below the HUD. For example, item at 1200, scrolled 300, HUD 150
     * gives 1350.
     */
    private int calculateScrollPosition(int scrollY) {
        if (isAdded() && scrollView != null) {
            return scrollY + scrollView.getScrollY() - Math.round(getResources().getDimension(R.dimen.hud_height));
        } else {
            return 0;
        }
    }

    /**
     * For example, screen 2000, bottom margin 400 and notch 80 give 1680. init calls this after
     * prepareForNotch so notchSize is already set.
     */
    private void setHeaderViewHeight() {
        if (isAdded() && getContext() != null) {
            screenHeight = UiUtils.getHeight(getContext());
            int headerHeight = Math.round(screenHeight - getResources().getDimension(R.dimen.island_header_bottom_margin) + notchSize);
            headerView.getLayoutParams().height = headerHeight;
            Log.d("HEADER-->", String.valueOf(headerHeight));
        }
    }

    /**
     * With last-learned info, it scrolls to that card (auto-scroll) or expands it in place.
     * Without it, it expands the first thematic or defers to the tutorial. An invalid or null
     * island shows an error dialog whose retry calls this again while attached.
     */
    private void findAndExpandThematicItem() {
        if (isAdded() && islandDTO != null && islandDTO.isValid()) {
            if (islandDTO.getLastLearnedInfo() != null) {
                // In the forced-tap variant, this records the option as shown and re-enables the
                // screen and bottom bar that init disabled. The cast is covered because
                // shouldForceTapToFirstThematic requires a GameActivity.
                if (shouldForceTapToFirstThematic()) {
                    getXActivity().setOption("shown_ab_test_force_to_tap_on_the_first_thematics", 1);
                    ((GameActivity) getXActivity()).setScreenAndBottomBarEnabled(true);
                    setIslandScreenEnabled(true);
                }
                // A thematic is already expanded
                if (expandedThematicsStack.size() != 0 && !hasToUseScrollingInsteadContinueWithLastLearnedPopup) {
                    return;
                }
                // Null when the last-learned thematic has no card. Then nothing scrolls, but the
                // gate below is still cleared.
                IslandThematicListItemView lastLearnedLessonItem = findThematicItemViewById(islandDTO.getLastLearnedInfo().getThematicId());
                if (lastLearnedLessonItem != null) {
                    int scrollPosition = calculateScrollPosition(findViewAbsoluteYPositionOnScreen(lastLearnedLessonItem));
                    // The click trap stays up during the animated scroll.
                    // onScrolledToLastLearnedItem expands the card and removes the trap even if
                    // the animation is cancelled.
                    if (isAutoScrollEnabled()) {
                        setIslandScreenEnabled(false);
                        smoothScrollTo(scrollPosition, new SimpleSuccessCallback() {
                            @Override
                            public void success() {
                                onScrolledToLastLearnedItem(lastLearnedLessonItem);
                            }
                        });
                    } else {
                        expandThematicItem(lastLearnedLessonItem);
                    }
                }
                // Once handled, later calls neither auto-scroll nor allow the popup until onStart
                // or a recommendation click re-enables the gate.
                hasToEnableContinueWithLastLearnedLessonLogic = false;

            } else {
                // Reads index 0 of the thematic list. firstItem is null when that thematic has no
                // card, and expandThematicItem then returns without doing anything.
                IslandThematicListItemView firstItem = findThematicItemViewById(islandDTO.getThematics().get(0).getId());
                // When the tap is forced or a mask already exists, the card does not expand. The
                // tutorial runnable is posted only if no mask exists yet and the card was found.
                if (shouldForceTapToFirstThematic() || maskedTutorialView != null) {
                    if (firstItem != null && maskedTutorialView == null) {
                        new Handler().postDelayed(new IslandThematicItemRunnable(this, firstItem), OPEN_THEMATIC_ITEM_DELAY);
                    }
                } else {
                    expandThematicItem(firstItem);
                }
            }
        } else {
            // Uses the server's message when it is non-empty, otherwise the generic
            // island_is_not_valid string.
            String errorMessage;
            if (islandDTO != null && islandDTO.getErrorMessage() != null && !islandDTO.getErrorMessage().isEmpty()) {
                errorMessage = islandDTO.getErrorMessage();
            } else {
                errorMessage = getResources().getString(R.string.island_is_not_valid);
            }
            getXActivity().handleError(new DialogMessage(errorMessage, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
                @Override
                public void onRetry() {
                    if (isAdded()) {
                        findAndExpandThematicItem();
                    }
                }
            }));
        }
    }

    /**
     * Returns to the top and drops every thematic card and expanded entry. The map is then empty,
     * so the next isNemIsland call reports a new island.
     */
    private void resetAndClearScrollView() {
        if (isAdded() && scrollView != null) {
            scrollView.scrollTo(0, 0);
            expandedThematicsStack.clear();
            thematicContainer.removeAllViews();
            thematicItemViews.clear();
        }
    }

    /**
     * Sets the flag that stops HUD alpha tracking, then targets the mask's scroll position plus
     * half the screen minus the bottom bar. For example, 900 + 2000/2 - 160 = 1740.
     */
    private void scrollFirstThematicItemToCenterOfScreen() {
        isScrolledToFirstItemInABTest = true;
        int bottomBarHeight = 0;
        if (getXActivity() instanceof GameActivity) {
            bottomBarHeight = ((GameActivity) getXActivity()).getBottomBarHeight();
        }
        smoothScrollTo(calculateScrollPosition(findViewAbsoluteYPositionOnScreen(maskedTutorialView)) + ((UiUtils.getHeight(getContext())) / 2) - bottomBarHeight, IslandSuccessCallback.instance);
    }

    /**
     * Animates scrollView's scrollY property through its setter. Nothing happens and the callback
     * is not run when the fragment is detached.
     */
    private void smoothScrollTo(int position, SimpleSuccessCallback endListener) {
        if (isAdded()) {
            ObjectAnimator animation = ObjectAnimator.ofInt(scrollView, "scrollY", position);
            // The callback runs on both end and cancel, so follow-up steps such as removing the
            // click trap are not skipped when the scroll is interrupted.
            animation.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (endListener != null) {
                        endListener.success();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    if (endListener != null) {
                        endListener.success();
                    }
                }
            });
            animation.setDuration(SCROLL_ANIM_DURATION);
            animation.start();
        }
    }

    /**
     * Skips null items, detached fragments and fully completed islands. Otherwise expansion is
     * posted after OPEN_THEMATIC_ITEM_DELAY.
     */
    private void expandThematicItem(IslandThematicListItemView item) {
        if (item == null || !isAdded() || allThematicsCompleted) {
            return;
        }
        new Handler().postDelayed(new ExpandItemRunnable(item), OPEN_THEMATIC_ITEM_DELAY);
    }

    /**
     * End step of the auto-scroll started in findAndExpandThematicItem.
     */
    public void onScrolledToLastLearnedItem(IslandThematicListItemView item) {
        if (isAdded()) {
            expandThematicItem(item);
            setIslandScreenEnabled(true);
        }
    }

    /**
     * Overscroll accumulates into illustrationContent's translation and is mirrored onto the
     * sections below.
     */
    private void handleOverscroll(int overScrollY) {
        if (!isAdded()) {
            return;
        }
        float newTranslationY = illustrationContent.getTranslationY() + overScrollY;
        // Stops at the cap. With a 400 px cap, 390 + 20 = 410 is rejected and the sections stay at
        // 390. Negative amounts always pass, so the content can move back up.
        if (newTranslationY < (screenHeight * OVERSCROLL_MAX_VALUE)) {
            illustrationContent.setTranslationY(newTranslationY);
            thematicContainer.setTranslationY(newTranslationY);
            titleContainer.setTranslationY(newTranslationY);
            titleImage.setTranslationY(newTranslationY);
            classRoomsContainer.setTranslationY(newTranslationY);
            myClassesTitleContainer.setTranslationY(newTranslationY);
            bonusLessonsView.setTranslationY(newTranslationY);
            followUsView.setTranslationY(newTranslationY);
            headerBgView.setTranslationY(newTranslationY);
        }
    }

    /**
     * Both branches clear the jump state and the pending request right away, even before an
     * animated fade finishes.
     */
    private void hideLoadingIslandAnim() {
        if (UiUtils.isAnimationEnabled(getContext())) {
            // The listener receives this fragment; onIslandLoadingHidden is the public step that
            // expands a card, re-enables touches and removes the loading view.
            AnimationHelper.alphaFadeInAnimation(scrollView, HIDE_ISLAND_LOADING_ALPHA_DURATION, new IslandAnimationEndListener(this));
        } else {
            scrollView.setAlpha(1f);
            findAndExpandThematicItem();
            setIslandScreenEnabled(true);
            if (getActivity() instanceof GameActivity) {
                ((GameActivity) getActivity()).hideFullScreenLoading(null, false);
            }
        }
        // Shows the HUD that startNextLevelLoadingAnim hid.
        islandHud.setHudVisibility(true);
        pendingIslandRequest = null;
        jumpToNewIslandInProgress = false;
        jumpToNewIslandAnimInProgress = false;

    }

    /**
     * Public so the fade listener can run it. It also removes the IslandLoadingView added by
     * startNextLevelLoadingAnim.
     */
    public void onIslandLoadingHidden() {
        findAndExpandThematicItem();
        setIslandScreenEnabled(true);
        islandLoadingViewContainer.removeAllViews();
    }

    /**
     * The anchor is containerView.getTop() + childView.getTop(). Below anchor minus header height
     * the alpha is 0. Up to anchor plus 70 it rises by 1 per 100 px, capped at 0.7, and beyond
     * that it holds at 0.7.
     */
    private void handleHudAlphaByScrollState(int scrollY, LinearLayout containerView, TextView childView) {
        if (!isAdded()) {
            return;
        }
        if (containerView == null) {
            return;
        }
        int headerHeight = Math.round(getResources().getDimension(R.dimen.island_thematics_item_header_height));
        Log.d("HEIGHT_", String.valueOf(headerHeight));
        // For example, anchor 1500 and header 120: scrollY 1400 gives 0, 1430 gives 0.5, 1460
        // gives 0.7 (capped from 0.8), and 1600 gives 0.7.
        if (scrollY > ((containerView.getTop() + childView.getTop()) - headerHeight)) {
            if (scrollY <= (containerView.getTop() + childView.getTop()) + ISLAND_ITEM_SCROLL_TRESHOLD) {
                float hudTransparencyPercent = Math.min(((scrollY - (containerView.getTop() + childView.getTop() - headerHeight)) / 100f), HUD_MAX_ALPHA);
                islandHud.setBackgroundAlpha(hudTransparencyPercent);
            } else {
                islandHud.setBackgroundAlpha(HUD_MAX_ALPHA);
            }
        } else {
            islandHud.setBackgroundAlpha(0f);
        }
    }

    /**
     * Returns null before init has created the map, or when the id has no card.
     */
    private IslandThematicListItemView findThematicItemViewById(int thematicId) {
        if (thematicItemViews != null) {
            return thematicItemViews.get(thematicId);
        } else {
            return null;
        }
    }

    /**
     * Applies only before the tutorial has been shown, for a user with A/B info inside a
     * GameActivity.
     */
    private boolean shouldForceTapToFirstThematic() {
        if (!maskedTutorialViewInitialized && app.getCurrentUser() != null && app.getCurrentUser().getAbInfo() != null && getXActivity() instanceof GameActivity) {
            // When the screen was opened to join a classroom, the tutorial is recorded as shown
            // and skipped.
            if (((GameActivity) getXActivity()).openedForClassroomJoin()) {
                getXActivity().setOption("shown_ab_test_force_to_tap_on_the_first_thematics", 1);
                return false;
            } else {
                return app.getCurrentUser().getAbInfo().shouldForceTapToFirstThematic();
            }
        } else {
            return false;
        }
    }

    /**
     * True only after the tutorial has been shown and the A/B info asks for centering.
     * CeoMessageHideEvent checks it.
     */
    private boolean shouldScrollFirstThematicItemToCenterOfScreen() {
        return maskedTutorialViewInitialized && app.getCurrentUser() != null && app.getCurrentUser().getAbInfo() != null && getXActivity() instanceof GameActivity && app.getCurrentUser().getAbInfo().shouldScrollToFirstThematicAfterHighlight();
    }

    /**
     * A visible, clickable trap absorbs touches; GONE lets the island receive them again.
     */
    private void setIslandScreenEnabled(boolean enabled) {
        if (clickTrap != null) {
            if (enabled) {
                clickTrap.setVisibility(View.GONE);
            } else {
                clickTrap.setVisibility(View.VISIBLE);
                clickTrap.setFocusable(true);
                clickTrap.setClickable(true);
            }
        }
    }

    /**
     * Sets the flag so that returning from the lesson list scrolls instead of showing the popup,
     * and removes any open popup.
     */
    private void startLessonListActivity(int thematicId, String inageRes) {
        if (isAdded()) {
            hasToUseScrollingInsteadContinueWithLastLearnedPopup = true;
            LessonListActivity_.intent(getActivity()).id(thematicId).illustrationName(inageRes).start();
            if (continueWithLastLearnedLessonView != null) {
                removeContinueWithLastLearnedLessonView();
            }
        }
    }

    /**
     * Auto-scroll and the continue popup are mutually exclusive: auto-scroll needs the popup
     * option to be off, no CEO notifications, an incomplete island and the shared gate open.
     */
    private boolean isAutoScrollEnabled() {
        return !allThematicsCompleted && !ceoMessageView.hasNotifications() && !continueWithLastLearnedLessonOptionEnabled() && hasToEnableContinueWithLastLearnedLessonLogic;
    }

    /**
     * Runs once the views are injected. The maps and stack are created here, so lookups that run
     * before this see null.
     */
    @SuppressLint("ClickableViewAccessibility")
    @AfterViews
    protected void init() {
        thematicItemViews = new HashMap<>();
        classRoomItemViews = new HashMap<>();
        expandedThematicsStack = new ArrayList<>();
        showContinueWithLastLearnedLessonHandler = new Handler(Looper.getMainLooper());
        showContinueWithLastLearnedLessonRunnable = new IslandRefreshRunnable(this);
        // Must come before setHeaderViewHeight, which adds notchSize into the header height.
        prepareForNotch();
        setHeaderViewHeight();
        setIslandResources(app.getCurrentIsland(), false);

        if (bonusLessonsView != null) {
            bonusLessonsView.setOnIsland(true);
        }

        if (followUsView != null) {
            followUsView.setOnIsland(true);
        }

        // Each listener receives this fragment and forwards to onIslandScrollChange,
        // handleOverscrollFor and onScrollTouch.
        scrollView.setOnScrollChangeListener(new IslandScrollListener(this));
        scrollView.setOverScrollListener(new IslandOverScrollListener(this));
        scrollView.setOnTouchListener(new IslandTouchListener(this));


        // The login recommendation is added only when the user has neither a Facebook nor a Google
        // id. app.getCurrentUser() must be non-null here.
        if (needToCreateLoginRecommendation()) {
            // After recreation the child manager may already hold the fragment under the tag, so
            // it is reused rather than added again.
            islandLoginRecommendationFragment = getLoginRecommendationFragment();
            if (islandLoginRecommendationFragment == null) {
                islandLoginRecommendationFragment = IslandLoginRecommendationFragment_.builder().build();
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                transaction.add(loginRecommendationContainer.getId(), islandLoginRecommendationFragment, LOGIN_RECOMMENDATION_TAG);
                transaction.commit();
            }
        }
        ceoMessageView.init(getXActivity());

        // The screen and bottom bar stay disabled until findAndExpandThematicItem or the tutorial
        // re-enables them.
        if (shouldForceTapToFirstThematic() && getXActivity() instanceof GameActivity) {
            ((GameActivity) getXActivity()).setScreenAndBottomBarEnabled(false);
        }
    }

    /**
     * Uses the first thematic's illustration for the follow-us block. Any exception, such as an
     * empty thematic list, is printed and the block is left as it was.
     */
    private void bindFollowUsView() {
        if (isAdded()) {
            try {
                followUsView.setThematicRes(UiUtils.getThematicResByIllustrationName(getContext(), islandDTO.getThematics().get(0).getIllustrationImageRes()));
                followUsView.bindForFollowUs();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Hides the block for a null or empty list. Otherwise it binds islandDTO's bonus lessons with
     * a description naming the level from onboarding_level_chooser_level_title_<islandId>.
     */
    private void bindBonusLessons(List<LessonDTO> bonusLessons) {
        if (bonusLessonsView != null) {
            if (bonusLessons == null || bonusLessons.isEmpty()) {
                bonusLessonsView.setVisibility(View.GONE);
            } else {
                bonusLessonsView.setThematicRes(UiUtils.getThematicResByIllustrationName(getContext(), islandDTO.getThematics().get(0).getIllustrationImageRes()));
                // bind updates islandId before calling this, so the title resource matches the
                // island just bound.
                bonusLessonsView.bindForBonusLessons(islandDTO.getBonusLessons(), getResources().getString(R.string.bonus_lessons_description, getResources().getString(UiUtils.getStringResName(getContext(), "onboarding_level_chooser_level_title_" + islandId))));
                bonusLessonsView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Clears the HUD only while attached and injected. bind calls it before rebuilding cards for a
     * new island.
     */
    private void clearHud() {
        if (isAdded() && islandHud != null) {
            islandHud.clearHud();
        }
    }

    /**
     * The classroom layout is applied first. A new island is rebuilt, or the same one refreshed,
     * unless a loading animation is running, in which case the data is parked and the method
     * returns early. It then binds the HUD, bonus lessons and CEO message, and runs the login,
     * analytics and purchase checks.
     */
    public void bind(int newIslandId, IslandDTO islandDTO, List<ClassRoom> classRoom, boolean waitForlevelUpPopUp) {
        dialogWillAppearOnIsland = waitForlevelUpPopUp;
        this.islandDTO = islandDTO;
        // Both null and empty lists take the no-classroom layout.
        if (classRoom == null ||classRoom.isEmpty()) {
            setVisibilitiesAndConstraintsWithoutClassrooms();
        } else {
            setVisibilitiesAndConstraintsWithClassrooms(classRoom);
        }
        // Note the early return below. It leaves islandId, the HUD and the CEO message untouched
        // until the animation end replays the request.
        if (isNemIsland(newIslandId)) {
            if (jumpToNewIslandAnimInProgress) {
                // Replayed from the Y-scale animation end with classrooms taken from
                // ClassRoomDataHolder rather than this call's list.
                pendingIslandRequest = new PendingIslandRequest(islandDTO, newIslandId);
                return;
            }
            resetAndClearScrollView();
            clearHud();
            // forceThematic is true only for a non-null, empty list. A null list keeps the title
            // row transparent.
            setIslandResources(newIslandId, classRoom != null && classRoom.isEmpty());
            setThematicItems(newIslandId, islandDTO.getThematics());
            bindFollowUsView();
        } else {
            refreshThematicItems(newIslandId, islandDTO.getThematics());
        }
        // Updated after the new or refresh decision, because isNemIsland compares against the
        // previous id.
        this.islandId = newIslandId;
        if (islandHud != null) {
            islandHud.bind(islandDTO, getActivity());
        }

        bindBonusLessons(islandDTO.getBonusLessons());
        if (ceoMessageView != null) {
            // The CEO callback continues the flow on both success and error, so a failed CEO load
            // does not stop the card expansion.
            ceoMessageView.bindCeo(new CeoMessageView.CeoMessageListener() {
                @Override
                public void ceoMessageLoaded(NotificationDTO notificationDTO) {
                    if (isAdded() && islandHud != null) {
                        ceoMessageReady();
                        if (notificationDTO != null) {
                            // Any loaded notification counts as an upcoming dialog, which turns
                            // off the continue popup. Only CEO invite messages also show the
                            // bubble.
                            dialogWillAppearOnIsland = true;
                            if (notificationDTO.getType() != null && notificationDTO.getType() == NotificationType.CEO_MESSAGE && notificationDTO.getNotificationGroupType() == CeoMessageType.INVITE_MESSAGE.ordinal()) {
                                ceoMessageView.showCeoBubble();
                            }
                        }
                    }
                    // Runs whether or not the fragment is attached. navigatedBackFromClassroom is
                    // reset only afterwards, so one return from a classroom suppresses exactly one
                    // popup check.
                    showContinuePopupOrScroolToThematics();
                    navigatedBackFromClassroom = false;
                }

                @Override
                public void onError(RetrofitError error) {
                    // The message is the error cause's text, or an empty string when there is
                    // none.
                    if (isAdded() && islandHud != null) {
                        String errorMessage;
                        if (error != null && error.getCause() != null) {
                            errorMessage = error.getCause().toString();
                        } else {
                            errorMessage = "";
                        }
                        // Retry replays the same bind but with waitForlevelUpPopUp false.
                        getXActivity().handleError(new DialogMessage(errorMessage, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
                            @Override
                            public void onRetry() {
                                if (isAdded()) {
                                    bind(newIslandId, islandDTO, classRoom, false);
                                }
                            }
                        }));
                        // Called after the dialog so the HUD and card expansion still happen.
                        ceoMessageReady();
                    }
                }
            });
        }
        handleLoginRecommendationVisibility();

        // During a jump the scroll view is made invisible and moved back to zero translation,
        // ready for hideLoadingIslandAnim to fade it in.
        if (jumpToNewIslandInProgress && scrollView != null) {
            scrollView.setAlpha(0f);
            scrollView.setTranslationY(0f);
        }

        handleFirstTimeIslandAnalytics();

        // A pending charged alert on the user triggers one purchase log; logPurchaseEvent clears
        // the alert so later binds skip it.
        if (needToLogPurchaseEvent(app.getCurrentUser())) {
            logPurchaseEvent(app.getCurrentUser().getState().getPayment().getChargedAlertInfo());
        }
    }

    /**
     * Builds one card per thematic in list order and maps each by id. Completion ignores MONSTER_2
     * and thematics without statistics; the first counted percentage below 100 fixes the result to
     * false.
     */
    private void setThematicItems(int newIslandId, List<ThematicDTO> thematics) {
        if (!isAdded() || thematics == null) {
            return;
        }
        IslandRes islandRes = UiUtils.getIslandResById(newIslandId);
        boolean isAllCompleted = true;
        for (ThematicDTO thematicDTO : thematics) {
            IslandThematicListItemView thematicListItemView = IslandThematicListItemView_.build(getContext());
            thematicListItemView.bind(thematicDTO, islandDTO.getStarsForChangeLevel(), provideClickListener(thematicDTO), islandRes, islandDTO.isNextIslandIsOpened());
            thematicListItemView.setExpandedStateListener(this);
            thematicContainer.addView(thematicListItemView);
            thematicItemViews.put(thematicDTO.getId(), thematicListItemView);
            // For example, counted percentages 100, 80, 100 give false. A list with no counted
            // thematics gives true, which blocks expansion.
            if (isAllCompleted && thematicDTO.getThematicType() != ThematicType.MONSTER_2 && thematicDTO.getStatistic() != null) {
                isAllCompleted = thematicDTO.getStatistic().getCollectedStar().getPercentage() == 100;
            }
        }
        allThematicsCompleted = isAllCompleted;
    }

    /**
     * The container is emptied before the isAdded and empty checks, so null or empty input leaves
     * it empty. Each item's badge starts at the classroom's unread count.
     */
    private void setClassRoomItems(int newIslandId, List<ClassRoom> classRoom) {
        if (classRoomsContainer == null) {
            return;
        }
        classRoomsContainer.removeAllViews();
        classRoomItemViews.clear();
        if (!isAdded() || classRoom == null || classRoom.isEmpty()) {
            return;
        }
        // Each card's click opens its classroom through provideClickListener. The id key lets
        // updateIslandItemByConversationId rebind the badge later.
        for (ClassRoom item : classRoom) {
            IslandThematicListItemView thematicListItemView = IslandThematicListItemView_.build(getContext());
            thematicListItemView.bind(item, provideClickListener(item), item.getUnreadMessages());
            classRoomsContainer.addView(thematicListItemView);
            classRoomItemViews.put(item.getId(), thematicListItemView);
        }
    }

    private View.OnClickListener provideClickListener(ThematicDTO thematicDTO) {
        return new IslandThematicClickListener(this, thematicDTO);
    }

    /**
     * Classroom cards call openClassRoom directly with the clicked view.
     */
    private View.OnClickListener provideClickListener(ClassRoom classRoom) {
        return v -> openClassRoom(classRoom, v);
    }

    /**
     * Clearing isScrolledToFirstItemInABTest resumes HUD alpha tracking. LESSON opens the lesson
     * list, MONSTER_2 inside a GameActivity opens island islandId + 1 with animation, and other
     * types do nothing.
     */
    public void onThematicClick(ThematicDTO thematicDTO, View view) {
        if (thematicDTO != null) {
            isScrolledToFirstItemInABTest = false;
            if (thematicDTO.getThematicType().equals(ThematicType.LESSON)) {
                startLessonListActivity(thematicDTO.getId(), thematicDTO.getIllustrationImageRes());
            } else if (thematicDTO.getThematicType().equals(ThematicType.MONSTER_2) && getActivity() instanceof GameActivity) {
                ((GameActivity) getActivity()).showNewIslandWithAnimation(islandId + 1);
            }
        }
    }

    /**
     * navigatedBackFromClassroom is set before the chat room check, so it is set even when nothing
     * opens.
     */
    public void openClassRoom(ClassRoom classRoom, View view) {
        navigatedBackFromClassroom = true;
        int i = 0;
        // Opens on page 1 only with no unresolved assignments and at least one unread message. For
        // example, 0 assignments and 3 unread give 1, while 2 assignments give 0.
        if (classRoom.getUnresolvedAssignments() == 0 && classRoom.getUnreadMessages() > 0) {
            i = 1;
        }
        // The pager starts only for a classroom with a chat room id.
        if (classRoom != null && classRoom.getChatRoomId() != null) {
            ClassRoomPagerActivity_.intent(getContext()).classRoom(classRoom).startingPage(i).openedFromIsland(true).start();
        }
    }

    /**
     * Removes classroom cards and gives the level name a top padding instead of zero.
     */
    private void setVisibilitiesAndConstraintsWithoutClassrooms() {
        if (!isAdded() || classRoomsContainer == null) {
            return;
        }
        classRoomsContainer.removeAllViews();
        classRoomItemViews.clear();
        levelName.setPadding(Math.round(getXActivity().getResources().getDimension(R.dimen.ux_default_side_margin)), Math.round(getXActivity().getResources().getDimension(R.dimen._30sdp)), Math.round(getXActivity().getResources().getDimension(R.dimen.ux_default_side_margin)), 0);

        // The title's bottom is pinned to the header's bottom, and the CEO guideline's bottom to
        // the title's top, so the CEO message sits right above the title.
        ConstraintSet set = new ConstraintSet();
        set.clone(islandContentContainer);
        set.clear(R.id.titleContainer, ConstraintSet.TOP);
        set.connect(R.id.titleContainer, ConstraintSet.BOTTOM, R.id.headerView, ConstraintSet.BOTTOM);
        set.clear(R.id.ceoMessageGuideline, ConstraintSet.BOTTOM);
        set.connect(R.id.ceoMessageGuideline, ConstraintSet.BOTTOM, R.id.titleContainer, ConstraintSet.TOP);
        set.applyTo(islandContentContainer);

        myClassesTitleContainer.setVisibility(View.GONE);
        classRoomsContainer.setVisibility(View.GONE);
    }

    /**
     * Shows the classroom sections and removes the level name's top padding.
     */
    private void setVisibilitiesAndConstraintsWithClassrooms(List<ClassRoom> classRoom) {
        myClassesTitleContainer.setVisibility(View.VISIBLE);
        classRoomsContainer.setVisibility(View.VISIBLE);
        levelName.setPadding(Math.round(getXActivity().getResources().getDimension(R.dimen.ux_default_side_margin)), 0, Math.round(getXActivity().getResources().getDimension(R.dimen.ux_default_side_margin)), 0);

        // The title's top is pinned below the classroom list, and the CEO guideline's bottom to
        // the "my classes" title, so the CEO message sits above the classroom section.
        ConstraintSet set = new ConstraintSet();
        set.clone(islandContentContainer);
        set.clear(R.id.titleContainer, ConstraintSet.BOTTOM);
        set.connect(R.id.titleContainer, ConstraintSet.TOP, R.id.classRoomsContainer, ConstraintSet.BOTTOM);
        set.clear(R.id.ceoMessageGuideline, ConstraintSet.BOTTOM);
        set.connect(R.id.ceoMessageGuideline, ConstraintSet.BOTTOM, R.id.myClassesTitleContainer, ConstraintSet.TOP);
        set.applyTo(islandContentContainer);
        // Cards are rebuilt after the constraints change, replacing any from an earlier bind.
        setClassRoomItems(islandId, classRoom);
    }

    /**
     * Only items that already have a view are rebound, and new thematics are not added. The
     * completion flag here counts every thematic, including MONSTER_2, and skips ones without a
     * statistic.
     */
    private void refreshThematicItems(int newIslandId, List<ThematicDTO> newThematics) {
        if (!isAdded() || newThematics == null) {
            return;
        }
        IslandRes islandRes = UiUtils.getIslandResById(newIslandId);
        boolean isAllCompleted = true;
        // Iterates islandDTO's thematics, which bind has already set to the same object that
        // supplied newThematics.
        for (ThematicDTO thematicDTO : islandDTO.getThematics()) {
            IslandThematicListItemView thematicListItemView = thematicItemViews.get(thematicDTO.getId());
            if (thematicListItemView != null) {
                thematicListItemView.bind(thematicDTO, islandDTO.getStarsForChangeLevel(), provideClickListener(thematicDTO), islandRes, islandDTO.isNextIslandIsOpened());
            }
            // Unlike setThematicItems, MONSTER_2 counts here. For example, a MONSTER_2 at 50
            // percent makes the island incomplete.
            if (isAllCompleted && thematicDTO.getStatistic() != null) {
                isAllCompleted = thematicDTO.getStatistic().getCollectedStar().getPercentage() == 100;
            }
        }
        allThematicsCompleted = isAllCompleted;
    }

    static void noOp() {
        // Nothing to do when the scroll ends
    }

    /**
     * Exposes islandId, which stays 0 until the first bind has completed.
     */
    public int getCurrentIslandId() {
        return islandId;
    }

    /**
     * Returns an empty string when there is no data or no thematics.
     */
    public String getFirstThematicName() {
        if (islandDTO != null && islandDTO.getThematics() != null && islandDTO.getThematics().size() > 0) {
            return islandDTO.getThematics().get(0).getName();
        }
        return "";
    }

    /**
     * Passing false resets the flag only when a popup exists but is not fully opaque. Passing true
     * keeps it true only if the popup is fully opaque. For example, false with no popup leaves the
     * flag unchanged.
     */
    public void setContinueWithLastLearnedLessonPopupShownInThisLifecycle(boolean isContinueWithLastLearnedLessonPopupShownInThisLifecycle) {
        if (continueWithLastLearnedLessonView != null && continueWithLastLearnedLessonView.getAlpha() != 1f && !isContinueWithLastLearnedLessonPopupShownInThisLifecycle) {
            this.isContinueWithLastLearnedLessonPopupShownInThisLifecycle = false;
        }
        if (isContinueWithLastLearnedLessonPopupShownInThisLifecycle) {
            this.isContinueWithLastLearnedLessonPopupShownInThisLifecycle = continueWithLastLearnedLessonView != null && continueWithLastLearnedLessonView.getAlpha() == 1f;
        }
    }

    /**
     * Lets the host reopen or close the shared gate used by auto-scroll and the popup.
     */
    public void setHasToEnableContinueWithLastLearnedLessonLogic(boolean hasToEnableContinueWithLastLearnedLessonLogic) {
        this.hasToEnableContinueWithLastLearnedLessonLogic = hasToEnableContinueWithLastLearnedLessonLogic;
    }

    /**
     * Hides the scroll view and clears its translation, then finishJumpToNewIslandProcess fades it
     * back in, so a failed load returns to the current island.
     */
    public void handleIslandLoadingError() {
        if (scrollView != null) {
            scrollView.setAlpha(0);
            scrollView.setTranslationY(0f);
            finishJumpToNewIslandProcess();
        }
    }

    /**
     * Shows the popup only while attached.
     */
    public void showContinueLessonIfAdded() {
        if (!isAdded()) {
            return;
        }
        showContinueWithLastLearnedLessonView();
    }

    /**
     * Every condition must hold: user A/B info enables the option in a GameActivity, the island
     * has last-learned info, no dialog is expected from either the host or this fragment, no
     * forced scroll is pending, the shared gate is open and the user did not just return from a
     * classroom.
     */
    private boolean continueWithLastLearnedLessonOptionEnabled() {
        return app.getCurrentUser() != null && app.getCurrentUser().getAbInfo() != null && getXActivity() != null && getXActivity() instanceof GameActivity
                && islandDTO != null && islandDTO.getLastLearnedInfo() != null && app.getCurrentUser().getAbInfo().continueWithLastLearnedLesson() && !hasToUseScrollingInsteadContinueWithLastLearnedPopup && !((GameActivity) getXActivity()).isDialogWillAppearOnIsland() && !dialogWillAppearOnIsland && hasToEnableContinueWithLastLearnedLessonLogic && !navigatedBackFromClassroom;
    }

    /**
     * Marks a jump, blocks touches, hides the CEO bubble and any queued or visible popup, then
     * animates a loading view in. Without animations it shows the host's full-screen loading
     * instead.
     */
    public void startNextLevelLoadingAnim(int newIslandId) {
        isContinueWithLastLearnedLessonPopupShownInThisLifecycle = false;
        jumpToNewIslandInProgress = true;
        setIslandScreenEnabled(false);
        ceoMessageView.hideCeoBubbleAtScrolling();
        // Removes a popup runnable that is still queued, so it cannot appear over the loading
        // view.
        showContinueWithLastLearnedLessonHandler.removeCallbacks(showContinueWithLastLearnedLessonRunnable);
        if (continueWithLastLearnedLessonView != null) {
            removeContinueWithLastLearnedLessonView();
        }
        // If scrollView is null here, the method returns with the jump flag already set and the
        // trap already visible.
        if (UiUtils.isAnimationEnabled(getContext())) {
            if (scrollView == null) {
                return;
            }
            // From here until the Y-scale animation ends, bind parks new-island data instead of
            // rebuilding.
            jumpToNewIslandAnimInProgress = true;
            islandHud.setHudVisibility(false);
            IslandLoadingView islandLoadingView = IslandLoadingView_.build(getContext());
            islandLoadingViewContainer.addView(islandLoadingView, new FrameLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT));
            islandLoadingView.bind(newIslandId, UiUtils.getNotchHeight(getActivity()), app.getCurrentUser().isClassroomOrNexusMember());
            View islandLoadingRoot = islandLoadingView.getScalableRoot();
            islandLoadingRoot.setScaleX(0.9f);
            islandLoadingRoot.setScaleY(0.9f);

            AnimatorSet sceneChangeAnimSet = new AnimatorSet();
            // The translation plays first. The two scale animations then run together, bringing
            // the loading root from 0.9 to full size.
            sceneChangeAnimSet.setStartDelay(300);

            int verticalDistanceInPixels;
            int[] followLocation = new int[2];
            // Moving forward slides the island up until the follow-us block's bottom leaves the
            // screen. For example, follow-us at y 1800 with height 400 gives -2200.
            if (newIslandId > islandId) {
                followUsView.getLocationOnScreen(followLocation);
                verticalDistanceInPixels = -(followLocation[1] + followUsView.getHeight());
            } else {
                // Moving back slides the island down by the header's distance plus a screen and
                // the bottom bar. For example, header at -3000, screen 2000 and bar 160 give 5160.
                headerView.getLocationOnScreen(followLocation);
                verticalDistanceInPixels = Math.abs(followLocation[1]) + screenHeight + Math.round(getResources().getDimension(R.dimen.ux_bottom_bar_height));
            }

            ObjectAnimator scrollViewYAnim = ObjectAnimator.ofFloat(scrollView, View.TRANSLATION_Y, verticalDistanceInPixels);
            scrollViewYAnim.setDuration(SHOW_ISLAND_LOADING_TRANSLATION_DURATION);

            ObjectAnimator scrollViewScaleXAnim = ObjectAnimator.ofFloat(islandLoadingRoot, View.SCALE_X, 1f);
            scrollViewScaleXAnim.setDuration(SHOW_ISLAND_LOADING_SCALE_DURATION);

            ObjectAnimator scrollViewScaleYAnim = ObjectAnimator.ofFloat(islandLoadingRoot, View.SCALE_Y, 1f);
            // When scaling ends, deferral stops. A parked request is replayed at once; otherwise
            // the next bind proceeds normally.
            scrollViewScaleYAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (isAdded()) {
                        jumpToNewIslandAnimInProgress = false;
                        // The debug log text differs depending on whether a parked request exists.
                        if (pendingIslandRequest != null) {
                            Log.d("ISL_ANIM-->", "Sziget ugrás megtörtént. Anim kezdődhet!");
                            IslandFragment.this.bind(pendingIslandRequest.getIslandId(), pendingIslandRequest.getIslandDTO(), ClassRoomDataHolder.getClassRooms(), false);
                        } else {
                            Log.d("ISL_ANIM-->", "Sziget ugrás még nem történt meg. Anim még nem kezdődhet!");
                        }
                    }
                }
            });
            scrollViewScaleYAnim.setDuration(SHOW_ISLAND_LOADING_SCALE_DURATION);

            sceneChangeAnimSet.play(scrollViewYAnim);
            // The X and Y scales are tied together, so the Y listener marks the end of both.
            sceneChangeAnimSet.play(scrollViewScaleXAnim).with(scrollViewScaleYAnim).after(scrollViewYAnim);
            sceneChangeAnimSet.start();
        } else {
            // The host's full-screen loading stands in for the animation; hideLoadingIslandAnim
            // hides it again on this path.
            if (getActivity() instanceof GameActivity) {
                ((GameActivity) getActivity()).showFullScreenLoading(200, 0.5f);
            }
        }
    }

    /**
     * Builds the popup only while attached, with no popup present, and not yet shown in this
     * lifecycle.
     */
    @UiThread
    protected void showContinueWithLastLearnedLessonView() {
        if (isAdded() && (continueWithLastLearnedLessonView == null && !isContinueWithLastLearnedLessonPopupShownInThisLifecycle)) {
            continueLastLearnedLessonContainer.setVisibility(View.VISIBLE);
            // The container starts 500 px below and transparent, matching the animation's start
            // values.
            continueLastLearnedLessonContainer.setTranslationY(500f);
            continueLastLearnedLessonContainer.setAlpha(0f);
            continueWithLastLearnedLessonView = ContinueWithLastLearnedLessonView_.build(getContext());
            // Continue opens the last-learned thematic's lesson list, which also removes the
            // popup, or just removes the popup when the info is missing.
            continueWithLastLearnedLessonView.setContinueLastLessonCallback(new ContinueWithLastLearnedLessonView.ContinueLastLessonCallback() {
                @Override
                public void onContinue() {
                    if (isAdded()) {
                        if (islandDTO != null && islandDTO.getLastLearnedInfo() != null) {
                            startLessonListActivity(islandDTO.getLastLearnedInfo().getThematicId(), islandDTO.getLastLearnedInfo().getIllustrationImageRes());
                        } else {
                            removeContinueWithLastLearnedLessonView();
                        }
                    }
                }

                @Override
                public void onDismiss() {
                    removeContinueWithLastLearnedLessonView();
                }
            });
            continueLastLearnedLessonContainer.addView(continueWithLastLearnedLessonView);
            // With animations the popup fades in and slides up with overshoot over 300 ms;
            // otherwise it appears at once.
            if (UiUtils.isAnimationEnabled(getContext())) {
                AnimatorSet showAnimatorSet = new AnimatorSet();
                showAnimatorSet.playTogether(ObjectAnimator.ofFloat(continueLastLearnedLessonContainer, View.ALPHA, 0f, 1f),
                        ObjectAnimator.ofFloat(continueLastLearnedLessonContainer, View.TRANSLATION_Y, 500f, 0f));
                showAnimatorSet.setDuration(NORMAL_ANIM_DURATION);
                showAnimatorSet.setInterpolator(new OvershootInterpolator());
                showAnimatorSet.start();
            } else {
                continueLastLearnedLessonContainer.setTranslationY(0f);
                continueLastLearnedLessonContainer.setAlpha(1f);
            }
            // Set even while the slide-in is running. onResume later recomputes it from the view's
            // alpha.
            isContinueWithLastLearnedLessonPopupShownInThisLifecycle = true;
        }
    }

    /**
     * Public entry point that removes every view marked by the tutorial.
     */
    public void removeForeFirstThematicClickTutorial(List<View> markedViews) {
        removeMaskedContainer(markedViews);
    }

    private void removeMaskedContainer(List<View> markedViews) {
        for (View markedView : markedViews) {
            removeMaskedContainer(markedView);
        }
    }

    /**
     * Hides the view and detaches it from a ViewGroup parent. A view without such a parent is only
     * hidden.
     */
    private void removeMaskedContainer(View markedView) {
        if (markedView != null) {
            markedView.setVisibility(View.GONE);
            // instanceof is false for null, so the parent null check adds no extra case.
            if (markedView.getParent() != null && markedView.getParent() instanceof ViewGroup) {
                ((ViewGroup) markedView.getParent()).removeView(markedView);
            }
        }
    }

    /**
     * Detaches and clears the popup and hides its container. It does nothing when detached or when
     * no popup exists.
     */
    public void removeContinueWithLastLearnedLessonView() {
        if (!isAdded()) {
            return;
        }
        if (continueWithLastLearnedLessonView != null && continueLastLearnedLessonContainer != null) {
            continueWithLastLearnedLessonView.clear();
            continueLastLearnedLessonContainer.removeAllViews();
            continueWithLastLearnedLessonView = null;
            continueLastLearnedLessonContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Reopens the shared gate whenever the GameActivity reports the island visible, so coming back
     * to the island can auto-scroll or show the popup again.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (getXActivity() instanceof GameActivity && ((GameActivity) getXActivity()).isIslandVisible()) {
            hasToEnableContinueWithLastLearnedLessonLogic = true;
        }
    }

    /**
     * Unregisters the subscription made in onCreate. Events can arrive before views are injected,
     * which is why the handlers check views or isAdded.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ServiceBus.unregister(this);
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        ServiceBus.register(this);
    }

    /**
     * Adds an entry on expand and removes one matching entry on collapse. A non-empty list stops
     * findAndExpandThematicItem from scrolling.
     */
    @Override
    public void onExpandedStateChange(boolean isExpanded, int thematicId) {
        if (isExpanded) {
            expandedThematicsStack.add(islandId);
        } else if (expandedThematicsStack.contains(islandId)) {
            // Integer.valueOf selects remove(Object), which removes by value; a plain int would
            // call remove(int index).
            expandedThematicsStack.remove(Integer.valueOf(islandId));
        }
    }

    /**
     * The in-progress flag blocks a second log until the server replies to the option update or an
     * exception occurs.
     */
    private void logPurchaseEvent(ChargedAlertDTO chargedAlertInfo) {
        if (logPurchaseInProgress) {
            return;
        }
        logPurchaseInProgress = true;
        try {
            AnalyticsManager_.getInstance_(getContext()).logPurchaseEvent(chargedAlertInfo.getProductName(), chargedAlertInfo.getProductId(), chargedAlertInfo.getCurrencyCode(), chargedAlertInfo.getPrice());

            // Clearing the charged alert on the stored user makes needToLogPurchaseEvent false on
            // later binds.
            if (app.getCurrentUser() != null && app.getCurrentUser().getState() != null && app.getCurrentUser().getState().getPayment() != null) {
                UserDTO user = app.getCurrentUser();
                if (user != null) {
                    if (user.getState() != null && user.getState().getPayment() != null) {
                        user.getState().getPayment().setChargedAlertInfo(null);
                        app.setUser(user);
                    }
                }
            }
            // The option update tells the server the alert was sent. Success and failure both
            // release the in-progress flag.
            getXActivity().setOption("need_to_send_charged_alert", 0, new Callback<OptionsDTO>() {
                @Override
                public void success(OptionsDTO optionsDTO, Response response) {
                    logPurchaseInProgress = false;
                }

                @Override
                public void failure(RetrofitError error) {
                    logPurchaseInProgress = false;
                }
            });
        } catch (Exception e) {
            // On any exception the flag is released, so a later bind may log again if the alert is
            // still present.
            logPurchaseInProgress = false;
        }
    }

    /**
     * True only when a charged alert exists on the user's payment state.
     */
    private boolean needToLogPurchaseEvent(UserDTO user) {
        return user != null && user.getState() != null && user.getState().getPayment() != null && user.getState().getPayment().getChargedAlertInfo() != null;
    }

    /**
     * True when both linked-account id fields are null or empty.
     */
    private boolean needToCreateLoginRecommendation() {
        return (app.getCurrentUser().getFacebookId() == null || app.getCurrentUser().getFacebookId().isEmpty()) &&
                (app.getCurrentUser().getGooglePlusId() == null || app.getCurrentUser().getGooglePlusId().isEmpty());
    }

    /**
     * Passes a refreshed notification to the CEO view when it exists.
     */
    public void showRefreshedCeoMessage(NotificationDTO notificationDTO) {
        if (ceoMessageView != null) {
            ceoMessageView.showRefreshedCeoMessage(notificationDTO);
        }
    }

    /**
     * Returns null when no fragment has the tag, or when the tagged fragment is of another type.
     */
    public IslandLoginRecommendationFragment getLoginRecommendationFragment() {
        Fragment loginFragment = getChildFragmentManager().findFragmentByTag(LOGIN_RECOMMENDATION_TAG);
        return loginFragment instanceof IslandLoginRecommendationFragment ? (IslandLoginRecommendationFragment) loginFragment : null;
    }

    /**
     * Handles only timer clicks placed on the island, and only while attached.
     */
    @Subscribe
    public void onTimerClickEvent(TimerClickEvent event) {
        if (isAdded() && event != null && event.getPlace().equals(TimerClickEvent.Place.ISLAND)) {
            // Opens the shop from the host. The event's label is then tracked as both action and
            // category, and analytics exceptions are only printed.
            if (getActivity() instanceof BaseIslandActivity) {
                ((BaseIslandActivity) getActivity()).showShop();
            }
            try {
                AnalyticsManager_.getInstance_(getContext()).trackEvent(
                        AnalyticsManager.CTAEvent.TIMER_CLICK
                                .setAction(event.getLabel())
                                .setCategory(event.getLabel()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * After a recommendation click, the next expand pass scrolls instead of showing the popup, and
     * the shared gate is reopened.
     */
    @Subscribe
    public void onLessonRecommendationItemViewClickedEvent(LessonRecommendationItemViewClickedEvent event) {
        hasToUseScrollingInsteadContinueWithLastLearnedPopup = true;
        hasToEnableContinueWithLastLearnedLessonLogic = true;
    }

    /**
     * Tracks login progress, so handleLoginRecommendationVisibility leaves the container alone
     * during a login. START hides the CEO bubble; SUCCESS also removes the recommendation
     * fragment.
     */
    @Subscribe
    public void onLoginAttemptEvent(LoginAttemptEvent event) {
        switch (event.getState()) {
            case START:
                loginInProgress = true;
                if (ceoMessageView != null) {
                    ceoMessageView.hideCeoBubbleAtScrolling();
                }
                break;
            case SUCCESS:
                loginInProgress = false;
                removeLoginRecommendation();
                break;
            case ERROR:
                loginInProgress = false;
                break;
        }
    }

    /**
     * Stops the restart-time lookup that onResume started, under the same condition.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (islandHud != null && hasTimeInLessonsLimit()) {
            islandHud.stopLookingForRestartTime();
        }
    }

    /**
     * Rebinds a classroom card with a new unread count. It does nothing when no card exists for
     * that id.
     */
    public void updateIslandItemByConversationId(ClassRoom classRoom, int unreadMessageCount) {
        if (classRoomItemViews != null) {
            if (classRoomItemViews.get(classRoom.getId()) != null) {
                classRoomItemViews.get(classRoom.getId()).bind(classRoom, provideClickListener(classRoom), unreadMessageCount);
            }
        }
    }

    /**
     * A subscription change rebinds the follow-us block and refreshes the HUD when data and
     * activity exist.
     */
    @Subscribe
    public void onProSubscriptionEvent(ProSubscriptionEvent event) {
        if (followUsView != null) {
            followUsView.bindForFollowUs();
        }
        if (islandHud != null && islandDTO != null && getActivity() != null) {
            islandHud.onProSubscriptionEvent(islandDTO, getActivity());
        }
    }

    /**
     * When the CEO message hides after the tutorial, the first thematic is scrolled toward the
     * center if the A/B info asks for it.
     */
    @Subscribe
    public void CeoMessageHideEvent(CeoMessageHideEvent event) {
        if (shouldScrollFirstThematicItemToCenterOfScreen()) {
            scrollFirstThematicItemToCenterOfScreen();
        }
    }

    /**
     * Public entry point used by the delayed tutorial runnable.
     */
    public void showFirstThematicTutorial(IslandThematicListItemView firstItem) {
        showForeFirstThematicClickTutorial(firstItem);
    }

    private void showForeFirstThematicClickTutorial(IslandThematicListItemView firstItem) {
        // Requires a resumed, attached fragment in a GameActivity, and runs at most once per
        // instance.
        if (!isResumed() || maskedTutorialAnimBegun || !isAdded() || !(getXActivity() instanceof GameActivity)) {
            return;
        }
        maskedTutorialAnimBegun = true;
        // The mask's cutout is a rounded rectangle around the first card's inner root, with inset
        // and radius taken from dimension resources.
        RoundedRect target = new RoundedRect(new ViewTarget(firstItem.getInnerRoot()), Math.round(getResources().getDimension(R.dimen._7sdp)), Math.round(getResources().getDimension(R.dimen.base_card_radius)));
        // Also clears the HUD stat area, so the stats stay visible through the mask.
        Rectangle hudRect = new Rectangle(new ViewTarget(islandHud.getStatContainer()), 0);

        ((GameActivity) getXActivity()).prepareBottomNavBarMask();
        // These four views are faded in with the mask and later removed by
        // finishFirstThematicTutorial.
        FrameLayout bottomNavBarMask = ((GameActivity) getXActivity()).getBottomNavBarMask();
        List<View> markedViews = new ArrayList<>();
        markedViews.add(bottomNavBarMask);
        markedViews.add(tutorialViewContainer);
        markedViews.add(islandHudMask);
        markedViews.add(bonusLessonsMask);

        // The target click listener receives this fragment and the marked views, so the tap can
        // finish the tutorial and remove them.
        maskedTutorialView = new MaskedTutorialView.Builder(getContext(), tutorialViewContainer)
                .setMaskColor(getResources().getColor(R.color.tutorial_black_mask))
                .setExtraShapesToClear(Collections.singletonList(hudRect))
                .setTargetShape(target)
                .setTargetView(new ViewTarget(firstItem.getInnerRoot()))
                .setTargetClickListener(new IslandTargetClickListener(this, markedViews))
                .show();

        // From now on shouldForceTapToFirstThematic returns false and centering on CEO hide
        // becomes possible.
        maskedTutorialViewInitialized = true;

        // Each view starts transparent but visible, so the fade goes from 0 to 1.
        for (View markedView : markedViews) {
            markedView.setAlpha(0f);
            markedView.setVisibility(View.VISIBLE);
        }

        // Fades the marked views in over 500 ms, or shows them at once when animations are off.
        if (UiUtils.isAnimationEnabled(getContext())) {
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1f);
            valueAnimator.addUpdateListener(new IslandAnimatorUpdateListener2(markedViews));
            valueAnimator.setDuration(500);
            valueAnimator.start();
        } else {
            for (View markedView : markedViews) {
                markedView.setAlpha(1f);
            }
        }

        // Records the tutorial as shown and re-enables the screen that init disabled.
        getXActivity().setOption("shown_ab_test_force_to_tap_on_the_first_thematics", 1);
        ((GameActivity) getXActivity()).setScreenAndBottomBarEnabled(true);
    }

    /**
     * Applies the animator's current value as the alpha of every view in the list.
     */
    static void updateViewsAlpha(List<View> views, ValueAnimator animator) {
        float alpha = (float) animator.getAnimatedValue();
        for (View view : views) {
            view.setAlpha(alpha);
        }
    }

    /**
     * Returning true consumes the touch, and returning false lets the scroll view handle it.
     */
    public boolean onScrollTouch(View view, MotionEvent motionEvent) {
        // While the tutorial mask is up, every touch is consumed, so the island cannot scroll
        // under it.
        if (maskedTutorialView != null) {
            return true;
        }
        // Lifting the finger with content pulled down springs it back; a new touch hides the CEO
        // bubble.
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            if (illustrationContent.getTranslationY() > 0) {
                resetOverScrolledStateToBase();
            }
        } else if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            ceoMessageView.hideCeoBubbleAtScrolling();
        }
        return false;
    }

    /**
     * After the tutorial's centering scroll, HUD alpha is frozen until a thematic is clicked.
     */
    public void onIslandScrollChange(NestedScrollView view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        if (!isScrolledToFirstItemInABTest) {
            // Without classroom cards the fade is anchored to the level title, otherwise to the
            // "my classes" title.
            if (classRoomItemViews.isEmpty()) {
                handleHudAlphaByScrollState(scrollY, titleContainer, levelTitle);
            } else {
                handleHudAlphaByScrollState(scrollY, myClassesTitleContainer, myClassesTitle);
            }
        }
    }

    /**
     * Opens the first thematic's lesson list, dismisses the mask and removes the marked views. It
     * does nothing if detached or no mask exists.
     */
    public void finishFirstThematicTutorial(List<View> markedViews) {
        if (!isAdded() || maskedTutorialView == null) {
            return;
        }
        if (islandDTO != null && islandDTO.getThematics() != null) {
            if (islandDTO.getThematics().get(0) != null) {
                startLessonListActivity(islandDTO.getThematics().get(0).getId(), islandDTO.getThematics().get(0).getIllustrationImageRes());
            }
        }
        maskedTutorialView.dismiss();
        // Nulling the mask makes onScrollTouch pass touches to the scroll view again.
        maskedTutorialView = null;
        removeForeFirstThematicClickTutorial(markedViews);
    }

    /**
     * Shows the popup only when the option is enabled. Otherwise nothing happens here, since
     * auto-scroll was already decided in findAndExpandThematicItem.
     */
    public void showContinuePopupOrScroolToThematics() {
        if (continueWithLastLearnedLessonOptionEnabled()) {
            showContinueWithLastLearnedLessonOptionWithTiming();
        }
    }

    /**
     * Posts the runnable created in init. startNextLevelLoadingAnim removes it if it has not run
     * yet.
     */
    private void showContinueWithLastLearnedLessonOptionWithTiming() {
        showContinueWithLastLearnedLessonHandler.postDelayed(showContinueWithLastLearnedLessonRunnable, CONTINUE_LESSON_DELAY);
    }

    /**
     * Animates illustrationContent back to 0 with overshoot over 300 ms. The update listener lets
     * onTranslationUpdate move the other sections along with it.
     */
    private void resetOverScrolledStateToBase() {
        if (isAdded()) {
            // Starting from the current translation avoids a jump when the animation begins.
            ObjectAnimator animation = ObjectAnimator.ofFloat(illustrationContent, ConstraintLayout.TRANSLATION_Y, illustrationContent.getTranslationY(), 0);
            animation.addUpdateListener(new IslandAnimatorUpdateListener(this));
            animation.setDuration(NORMAL_ANIM_DURATION);
            animation.setInterpolator(new OvershootInterpolator());
            animation.start();
        }
    }

    /**
     * Static bridge that lets the overscroll listener reach the private handleOverscroll.
     */
    public static void handleOverscrollFor(IslandFragment islandFragment, int overScrollAmount) {
        islandFragment.handleOverscroll(overScrollAmount);
    }

    /**
     * Holds the island data and id of a bind that arrived during the loading animation, until the
     * animation end replays it.
     */
    static class PendingIslandRequest {
        private IslandDTO islandDTO;
        private int islandId;

        PendingIslandRequest(IslandDTO islandDTO, int islandId) {
            this.islandDTO = islandDTO;
            this.islandId = islandId;
        }

        IslandDTO getIslandDTO() {
            return islandDTO;
        }

        public int getIslandId() {
            return islandId;
        }
    }

    /**
     * Callback contract with an error hook and a hook that receives the id of the island ready to
     * load.
     */
    interface IslandLoadingListener {

        void onError();

        void onReadyToLoadIsland(int loadingIslandId);
    }
}
