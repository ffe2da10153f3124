/*
 * Runs the screen shown after a lesson ends. While results load it stacks placeholder child
 * fragments, later fills them through the build methods, and makes the bottom finish button the
 * one way out of the screen. A click goes to executeButton, which does one of three things:
 * advances a level-up view that is already shown, swaps the scroll content for a level-up or
 * certificate view, or goes to checkSalesPopupBeforeClose. That method may show a full-screen
 * sales popup before closeEvaluationScreen finishes the activity or starts a queued next lesson.
 * Event-bus handlers, registered only between onStart and onStop, feed in level-up flags, popup
 * closes, shop errors, purchases and taps on the continue-with-lesson list. When that list exists,
 * the primary button is shown or hidden as the user scrolls toward it.
 */
package com.application.xeropan.fragments.evaluation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.application.xeropan.ContentActivity;
import com.application.xeropan.ContentActivity_;
import com.application.xeropan.R;
import com.application.xeropan.adapters.LessonRecyclerAdapter;
import com.application.xeropan.android.XeropanApplication;
import com.application.xeropan.chat.ChatBotActivity_;
import com.application.xeropan.classroom.utils.AssignmentUtils;
import com.application.xeropan.classroom.utils.ClassRoomDataHolder;
import com.application.xeropan.core.ServiceBus;
import com.application.xeropan.core.XActivity;
import com.application.xeropan.core.event.EvolutionEvent;
import com.application.xeropan.core.event.FullScreenSalesPopupCloseEvent;
import com.application.xeropan.core.event.OpenLessonEventForContinue;
import com.application.xeropan.core.event.ProSubscriptionEvent;
import com.application.xeropan.core.event.ShopFailedToConnectEvent;
import com.application.xeropan.fragments.LessonDetailsExpressionsFragment;
import com.application.xeropan.fragments.LessonDetailsExpressionsFragment_;
import com.application.xeropan.fragments.LessonResultFragment;
import com.application.xeropan.fragments.LessonResultFragment_;
import com.application.xeropan.fragments.UxProfileLoginFragment;
import com.application.xeropan.fragments.UxProfileLoginFragment_;
import com.application.xeropan.fragments.evaluation.viewFragments.EvaluationRatingFragment;
import com.application.xeropan.fragments.evaluation.viewFragments.EvaluationRatingFragment_;
import com.application.xeropan.fragments.evaluation.viewFragments.LessonSkillsFragment;
import com.application.xeropan.fragments.evaluation.viewFragments.LessonSkillsFragment_;
import com.application.xeropan.interfaces.ContentController;
import com.application.xeropan.models.EvaluateLessonVM;
import com.application.xeropan.models.LearnedWordsVM;
import com.application.xeropan.models.LessonSkillsVM;
import com.application.xeropan.models.ProfileFragmentVM;
import com.application.xeropan.models.SkillRateVM;
import com.application.xeropan.models.dto.FriendDTO;
import com.application.xeropan.models.dto.LessonDTO;
import com.application.xeropan.models.dto.LessonGroupDTO;
import com.application.xeropan.models.dto.LevelDTO;
import com.application.xeropan.models.dto.SkillPointDTO;
import com.application.xeropan.models.enums.LessonType;
import com.application.xeropan.models.enums.SubscriptionState;
import com.application.xeropan.models.responses.LessonResultResponse;
import com.application.xeropan.models.viewmodel.LessonVM;
import com.application.xeropan.modules.LessonManager;
import com.application.xeropan.net.WebServerService;
import com.application.xeropan.presentation.SimpleSuccessCallback;
import com.application.xeropan.profile.fragment.StudentGroupFragment;
import com.application.xeropan.profile.fragment.StudentGroupFragment_;
import com.application.xeropan.utils.AnimationHelper;
import com.application.xeropan.utils.LinkHelper;
import com.application.xeropan.utils.OnOneClickListener;
import com.application.xeropan.utils.ProPopUpFactory;
import com.application.xeropan.utils.UiUtils;
import com.application.xeropan.views.ButtonView;
import com.application.xeropan.views.ButtonViewWithSecondary;
import com.application.xeropan.views.LevelUpView;
import com.application.xeropan.views.LevelUpView_;
import com.application.xeropan.views.ObservableScrollView;
import com.application.xeropan.views.OldLevelUpView;

import java.util.Collections;
import java.util.List;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;

@EFragment
public abstract class BaseEvaluationFragment extends Fragment implements LevelUpManager {
    /**
     * Visibility last requested for the primary button, compared against primaryButtonVisible,
     * which is the visibility actually reported back, so that toggles are only requested when the
     * two differ.
     */
    public enum PrimaryButtonDesiredState {
        VISIBLE,
        GONE
    }

    /**
     * Limits the delayed extra close attempts for onboarding lessons; with 1,
     * lookForInfiniteLoading schedules a retry only while closeRetryCount is still 0.
     */
    private static final int MAX_CLOSE_RETRY_COUNT = 1;
    /**
     * Delay in milliseconds before the extra close attempt runs.
     */
    private static final int CLOSE_WAITING_TIME = 3000;
    /**
     * Delay in milliseconds between binding the profile result and opening the login container.
     */
    private static final int OPEN_LOGIN_DELAY = 1000;

    @App
    public XeropanApplication app;

    @ViewById
    protected TextView bottomHint;

    /**
     * The child fragments below are created once by loading as placeholders, then bound with real
     * data by the build methods; clear releases most of them.
     */
    protected EvaluationRatingFragment evaluationLessonFragment;
    protected Fragment classMateGroupFragment;
    private LevelUpView levelUpView;
    protected LessonResultFragment profileResultFragment;
    protected LessonSkillsFragment lessonSkillsFragment;
    protected UxProfileLoginFragment loginFragment;

    /**
     * Shared duration in milliseconds for the finish button slide-in and for the extra delay
     * before the rate-us flow.
     */
    protected static final int FAST_ANIM = 300;

    /**
     * Created in initContinueWithLessonOptionsRecyclerView and refreshed in onProSubscriptionEvent
     * after a purchase unlocks the listed lessons.
     */
    protected LessonRecyclerAdapter continueWithLessonAdapter;
    /**
     * Type and title remembered by showFinishButton so that setButtonToDefault can restore the
     * button, and so that event-driven close paths know whether to finish or retry.
     */
    private ButtonView.ButtonType originalButtonType;
    private String originalButtonTitle;
    /**
     * The finish button handed to showFinishButton; most button methods do nothing while it is
     * null.
     */
    private ButtonViewWithSecondary doneButton;
    /**
     * Number of extra close attempts already made; raised by handleCloseClick.
     */
    private int closeRetryCount;
    /**
     * Created in loading only when the login fragment is shown; clear nulls it, after which
     * openLoginContainer no longer posts anything.
     */
    private com.badoo.mobile.util.WeakHandler handler;

    /**
     * Set when the sales popup is first shown; nothing here resets it, so later finish clicks
     * return without closing. It also gates onShopFailedToConnectEvent.
     */
    private boolean salesPopupDisplayInProgress;
    private boolean isOnButtonClicked = false;
    /**
     * Lesson type recorded by the first loading call; isOnBoardingLesson reads it.
     */
    protected LessonType type;
    /**
     * Forwarded unchanged into the intent of the next lesson in startLesson.
     */
    private boolean showClassMatesResults = false;

    /**
     * True while the shop was opened for a locked lesson from the continue list, so that
     * onShopClosed keeps the screen open instead of closing it.
     */
    private boolean continueWithProLessonClicked;

    /**
     * Makes loading add its placeholder fragments only once, even if it is called repeatedly.
     */
    private boolean loadingFinished = false;
    @Bean
    LessonManager lessonManager;
    @Bean
    WebServerService webServerService;

    /**
     * Both flags are set by showLevelUpViewIfNeeded and only ever go from false to true;
     * getLevelUpViewMode combines them.
     */
    private boolean needToShowLevelUpView;
    private boolean needToShowCertificationView;

    /**
     * Set by a pro purchase event; from then on showFullScreenSalesPopup returns false, so closing
     * no longer waits for the popup.
     */
    private boolean proPurchaseHappened;
    /**
     * Actual primary button visibility, as last set or reported by the button's animation
     * callback.
     */
    private boolean primaryButtonVisible;
    private PrimaryButtonDesiredState primaryButtonDesiredState = PrimaryButtonDesiredState.VISIBLE;
    /**
     * Lesson picked from the continue list that must open once the current step ends;
     * closeEvaluationScreen opens it instead of finishing normally.
     */
    @Nullable
    private LessonVM pendingOpenLesson;

    public abstract void init();


    /**
     * Empty hook that runs on the UI thread through the annotation; subclasses override it.
     */
    @UiThread
    public void dismissLoading() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registration is paired with onStop, so the @Subscribe handlers only get events while the
        // fragment is started.
        ServiceBus.register(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        ServiceBus.unregister(this);
    }

    /**
     * Runs the caller's callback first, then clears the result's rate-app flag so needToRateApp
     * stops offering the flow, and records completion both as an activity option and in settings.
     * Nothing at all happens while detached.
     */
    public void onRatingComplete(final SimpleSuccessCallback callback) {
        if (isAdded()) {
            if (callback != null) {
                callback.success();
            }
            if (getLessonResult() != null) {
                getLessonResult().setShowRateApp(false);
            }
            if (getXActivity() != null) {
                getXActivity().setOption("rating_complete", 1);
                app.getSettings().setRatingCompleted(true);
            }
        }
    }

    protected boolean shouldShowStarsForLoading(LessonType lessonType) {
        // Daily and bonus lessons load without stars; for example LESSON gives true and DAILY
        // gives false.
        return !(lessonType.equals(LessonType.DAILY) || lessonType.equals(LessonType.BONUS_LESSON));
    }

    @Subscribe
    public void showLevelUpViewIfNeeded(EvolutionEvent event) {
        // Only LEVEL_UP and RANK_UP evolution types request the level-up view. The certificate
        // flag depends solely on whether the current result reports a completed island, whatever
        // the event type.
        if (event != null && event.getEvolutionType() != null &&
                (event.getEvolutionType().equals(OldLevelUpView.EvolutionType.LEVEL_UP) ||
                        event.getEvolutionType().equals(OldLevelUpView.EvolutionType.RANK_UP))) {
            needToShowLevelUpView = true;
        }
        if (getLessonResult().getIslandCompleted() != null) {
            needToShowCertificationView = true;
        }
    }

    private boolean needToShowLevelUpView() {
        return needToShowLevelUpView;
    }

    private boolean needToShowCertificationView() {
        return needToShowCertificationView;
    }

    /**
     * Called when the finish button is clicked.
     **/
    public void checkSalesPopupBeforeClose(final ButtonView.ButtonType buttonType) {
        // While a sales popup is due, the first call shows it and every later call simply returns;
        // the actual close then comes from onFullScreenSalesPopupCloseEvent or from a shop error.
        if (showFullScreenSalesPopup()) {
            if (!salesPopupDisplayInProgress) {
                salesPopupDisplayInProgress = true;
                getContentActivity().showFullScreenSalesPopup();
            }
            return;
        }

        closeEvaluationScreen(buttonType);

        // Onboarding lessons also schedule one extra close attempt, in case the first one did not
        // leave the screen.
        if (isAdded() && isOnBoardingLesson()) {
            lookForInfiniteLoading(buttonType);
        }
    }

    private boolean isOnBoardingLesson() {
        return type != null && type.equals(LessonType.ONBOARDING_LESSON);
    }

    private void lookForInfiniteLoading(final ButtonView.ButtonType buttonType) {
        // Once handleCloseClick has raised closeRetryCount to 1, no further retry is scheduled.
        // The delayed call goes straight to handleCloseClick, which skips the sales popup check.
        if (isAdded() && closeRetryCount < MAX_CLOSE_RETRY_COUNT) {
            new Handler().postDelayed(() -> handleCloseClick(buttonType), CLOSE_WAITING_TIME);
        }
    }

    /**
     * Counts a close retry and closes the evaluation screen again.
     **/
    public void handleCloseClick(ButtonView.ButtonType buttonType) {
        // The retry only runs if the fragment is still attached after the 3000 ms wait; counting
        // it first stops lookForInfiniteLoading from scheduling another.
        if (isAdded()) {
            closeRetryCount++;

            closeEvaluationScreen(buttonType);
        }
    }

    /**
     * Posts through the weak handler with a 1000 ms delay and checks loginFragment again when the
     * runnable runs. Nothing is posted when login was not needed, because the handler is then
     * null.
     */
    private void openLoginContainer() {
        if (loginFragment != null && handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (loginFragment != null) {
                        loginFragment.openContainer();
                    }
                }
            }, OPEN_LOGIN_DELAY);
        }
    }

    /**
     * Builds the placeholders once. Sample lessons get only the rating fragment, with stars forced
     * on. Other lessons get an optional login fragment, the profile result, the rating fragment,
     * and the skills fragment except for MONSTER and CHECKPOINT. Argument order is the order in
     * which fragments are added to the container.
     */
    public void loading(LessonType type) {
        if (type != null) {
            if (!loadingFinished) {
                this.type = type;
                if (this instanceof SampleLessonEvaluationFragment) {
                    evaluationLessonFragment = buildEvaluationRatingFragmentForLoading(type, true);
                    addFragments(R.id.fragmentContainer, evaluationLessonFragment);
                } else {
                    if (shouldShowLogin(type)) {
                        handler = new com.badoo.mobile.util.WeakHandler();
                        loginFragment = buildLoginFragment();
                    }
                    profileResultFragment = buildProfileFragmentForLoading();
                    evaluationLessonFragment = buildEvaluationRatingFragmentForLoading(type, false);
                    if (type.equals(LessonType.MONSTER) || type.equals(LessonType.CHECKPOINT)) {
                        // addFragments skips nulls, so a null loginFragment (no login needed)
                        // simply drops out of the stack.
                        addFragments(R.id.fragmentContainer, loginFragment, profileResultFragment, evaluationLessonFragment);
                    } else {
                        lessonSkillsFragment = buildSkillsFragmentForLoading();
                        addFragments(R.id.fragmentContainer, loginFragment, profileResultFragment, evaluationLessonFragment, lessonSkillsFragment);
                    }
                }
                loadingFinished = true;
            }
        }
        // Sample lessons showing only the stars get their content centered
        if (this instanceof SampleLessonEvaluationFragment && needToShowJustStars(type) && getView() != null) {
            // This block runs on every call, not only the first. The root's parent must be a
            // FrameLayout for the cast to hold, and a negative dimension shifts the centered
            // content upward.
            ViewGroup fragmentContainerRoot = (ViewGroup) getView().findViewById(R.id.fragmentContainerRoot);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) fragmentContainerRoot.getLayoutParams();
            layoutParams.gravity = Gravity.CENTER;
            fragmentContainerRoot.setLayoutParams(layoutParams);
            fragmentContainerRoot.setTranslationY(getResources().getDimension(R.dimen._minus15sdp));
        }
    }

    public abstract void setStudentGroupLoading(boolean loading);

    /**
     * True when the continue list's top lies below the done button's top, meaning scrolling toward
     * the list should toggle the primary button.
     */
    private boolean canButtonContainerHeightChangeDynamically() {
        return isAdded() && doneButton != null && getContinueWithLessonRecyclerView().getTop() > doneButton.getTop();
    }

    /**
     * Waits for a global layout so that getTop values are real, then removes itself after the
     * first pass in which a scroll view exists. If the list sits below the button, the primary
     * button is shown and scroll tracking starts; otherwise the primary button is hidden and never
     * tracked.
     */
    private void initScrollChangeListener() {
        if (isAdded() && getContinueWithLessonRecyclerView() != null) {
            getContinueWithLessonRecyclerView().getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            if (isAdded() && getScrollView() != null) {
                                getContinueWithLessonRecyclerView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                if (canButtonContainerHeightChangeDynamically()) {
                                    primaryButtonVisible = true;
                                    doneButton.setPrimaryButtonVisibility(true);
                                    getScrollView().setOnScrollChangedListener(
                                            (scrollView, x, y, oldX, oldY) -> handleScroll(y));
                                } else {
                                    primaryButtonVisible = false;
                                    doneButton.setPrimaryButtonVisibility(false);
                                }
                            }
                        }
                    });
        }
    }

    protected abstract ObservableScrollView getScrollView();

    private void initContinueWithLessonOptionsRecyclerView() {
        // The adapter holds a single group built from the result's continue lessons. Bottom
        // padding of the fragment container is dropped so the list follows the fragments directly,
        // and nested scrolling is off so the outer scroll view moves it.
        if (isAdded() && getContinueWithLessonRecyclerView() != null && getFragmentContainer() != null) {
            LinearLayoutManager manager = new LinearLayoutManager(getContext());
            getContinueWithLessonRecyclerView().setLayoutManager(manager);
            continueWithLessonAdapter = new LessonRecyclerAdapter(getContext(),
                    Collections.singletonList(createContinueWithLessonGroup()),
                    LessonRecyclerAdapter.ItemLocation.ON_EVALUATION);
            getContinueWithLessonRecyclerView().setAdapter(continueWithLessonAdapter);
            getContinueWithLessonRecyclerView().setNestedScrollingEnabled(false);
            getFragmentContainer().setPadding(getFragmentContainer().getPaddingLeft(),
                    getFragmentContainer().getPaddingTop(),
                    getFragmentContainer().getPaddingRight(),
                    0);
            getContinueWithLessonRecyclerView().setVisibility(View.VISIBLE);
        }
    }

    protected abstract RecyclerView getContinueWithLessonRecyclerView();

    protected abstract ViewGroup getFragmentContainer();

    /**
     * Always returns true, so a touch listener using it consumes every event.
     */
    static boolean consumeTouch(View view, MotionEvent event) {
        return true;
    }

    /**
     * Receives the visibility the button actually reached after animating. If that disagrees with
     * the desired state (for example desired GONE but reported visible), it runs handleScroll
     * again at the current scroll position to reconcile.
     */
    public void updatePrimaryButtonState(boolean primaryButtonVisible) {
        if (isAdded()) {
            this.primaryButtonVisible = primaryButtonVisible;

            if (primaryButtonDesiredState == PrimaryButtonDesiredState.GONE && primaryButtonVisible
                    || primaryButtonDesiredState == PrimaryButtonDesiredState.VISIBLE && !primaryButtonVisible) {
                handleScroll(getScrollView().getScrollY());
            }
        }
    }

    @UiThread
    public void showFinishButton(ButtonViewWithSecondary finishButton, boolean showShareButton) {
        if (isAdded()) {
            String doneText = getResources().getString(R.string.test_done_button);
            final String continueLearning = isOnBoardingLesson() ?
                    getResources().getString(R.string.on_boarding_lesson_continue_cta) : doneText;
            showFinishButton(finishButton, continueLearning, showShareButton);
        }
    }

    @UiThread
    public void showFinishButton(ButtonViewWithSecondary finishButton, String buttonText, boolean showShareButton) {
        if (isAdded()) {
            showFinishButton(finishButton, buttonText, ButtonView.ButtonType.DONE_BUTTON, showShareButton);
        }
    }

    @UiThread
    public void showFinishButton(ButtonViewWithSecondary finishButton, String buttonText, ButtonView.ButtonType buttonType, boolean showShareButton) {
        if (isAdded()) {
            this.originalButtonType = buttonType;
            this.originalButtonTitle = buttonText;
            finishButton.setButtonType(buttonType);
            doneButton = finishButton;
            if (shouldContinueWithLessonOptions()) {
                bindFinishButtonForContinueWithLesson(buttonType);
            } else {
                if (getLevelUpViewMode() != null) {
                    doneButton.bind(getResources().getString(R.string.next), getButtonClickListener(buttonType, showShareButton));
                } else {
                    doneButton.bind(buttonText, getButtonClickListener(buttonType, showShareButton));
                }
            }

            // Slides the button from its current vertical offset to 0; when the slide ends and the
            // result still asks for a rating, the rate flow starts FAST_ANIM ms later.
            ObjectAnimator animator = ObjectAnimator.ofFloat(finishButton, "translationY", finishButton.getTranslationY(), 0.0F);
            animator.setDuration(FAST_ANIM);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (isAdded() && needToRateApp()) {
                        showRateUsWithDelay();
                    }
                }
            });
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.start();
        }
    }

    /**
     * True only when the result has a non-empty continue list.
     */
    private boolean shouldContinueWithLessonOptions() {
        return getLessonResult() != null && getLessonResult().getContinueWithLessons() != null
                && getLessonResult().getContinueWithLessons().size() > 0;
    }

    /**
     * The primary action only scrolls the list into view. The secondary action finishes the
     * lesson; if a level-up step is pending, it first collapses to a primary-only button, then
     * rebinds it to "next" and executes, which shows the level-up view.
     */
    private void bindFinishButtonForContinueWithLesson(ButtonView.ButtonType buttonType) {
        if (isAdded() && doneButton != null) {
            final String continueLearning = getResources().getString(R.string.continue_with_next_lesson_lesson_cta_title);
            final String finishButtonText = getResources().getString(R.string.finish_lesson_cta_title);
            doneButton.bindWithSecondaryButton(continueLearning, new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    if (isAdded() && getScrollView() != null) {
                        getScrollView().smoothScrollTo(0, getContinueWithLessonRecyclerView().getTop());
                    }
                }
            }, false, finishButtonText, new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    if (isAdded()) {
                        // Dropping the pending lesson here keeps the finish action from opening a
                        // lesson that was tapped earlier.
                        clearPendingContinueWithLessonStates();
                        if (getLevelUpViewMode() != null) {
                            doneButton.resetButtonWithOnlyPrimary(() -> bindNextAndExecute(buttonType));
                        } else {
                            executeButton(buttonType);
                        }
                    }
                }

                public void bindNextAndExecute(final ButtonView.ButtonType buttonType) {
                    if (isAdded()) {
                        doneButton.bind(getResources().getString(R.string.next), getButtonClickListener(buttonType, false));
                        executeButton(buttonType);
                    }
                }
            }, true);

            // Must run after binding, because its layout listener decides whether doneButton's
            // primary button follows the scroll.
            initScrollChangeListener();

            doneButton.setSecondaryButtonVisibility(true);
        }
    }

    public void clearPendingContinueWithLessonStates() {
        continueWithProLessonClicked = false;
        pendingOpenLesson = null;
    }

    /**
     * Releases the profile, rating and skills fragments and nulls the handler so no delayed login
     * opening happens. The level-up view is cleared but the reference is kept, so executeButton
     * still routes clicks to it.
     */
    public void clear() {
        handler = null;
        if (profileResultFragment != null) {
            profileResultFragment.clear();
            profileResultFragment = null;
        }
        if (evaluationLessonFragment != null) {
            evaluationLessonFragment.clear();
            evaluationLessonFragment = null;
        }
        if (lessonSkillsFragment != null) {
            lessonSkillsFragment.clear();
            lessonSkillsFragment = null;
        }
        if (levelUpView != null) {
            levelUpView.clear();
        }
    }

    public View.OnClickListener getButtonClickListener(final ButtonView.ButtonType buttonType, final boolean showShareButton) {
        // Each click goes to executeButton with the type captured when the listener was made.
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                executeButton(buttonType);
            }
        };
    }

    /**
     * Starts the rate app flow and marks the rating as completed when it ends.
     **/
    final void launchRateAppFlow(SimpleSuccessCallback callback) {
        // onRatingComplete runs when LinkHelper's rate flow reports completion.
        new LinkHelper(getActivity()).rateUs(() -> onRatingComplete(callback));
    }

    /**
     * Dispatch order matters. Once a level-up view exists, clicks belong to it: a share-type
     * button starts sharing, anything else advances the view. Before that, a pending level-up mode
     * builds the view. Only when neither applies does the click head toward closing.
     */
    public void executeButton(ButtonView.ButtonType buttonType) {
        isOnButtonClicked = false;
        if (levelUpView != null) {
            if (doneButton != null) {
                if (doneButton.getButtonType().equals(ButtonView.ButtonType.SHARE_BUTTON)) {
                    shareCertificateOnFacebookClicked();
                } else {
                    levelUpView.handleClick();
                }
            }
        } else if (getLevelUpViewMode() != null) {
            showLevelUpView();
        } else {
            checkSalesPopupBeforeClose(buttonType);
        }
    }

    protected void shareCertificateOnFacebookClicked() {
        // Sharing is skipped without a lesson result. A cancelled or failed share resets the
        // button so it can be tapped again; success is reported to the level-up view.
        LessonResultResponse lessonResultResponse = getLessonResult();
        if (lessonResultResponse != null) {
            ShareHelper shareHelper = ShareHelper_.getInstance_(getContext());
            shareHelper.bind(new ShareHelper.ShareCallback() {
                @Override
                public void onSuccess() {
                    if (levelUpView != null) {
                        levelUpView.onSuccessfulShareEvent();
                    }
                }

                @Override
                public void onCancel() {
                    if (isAdded()) {
                        resetButton();
                    }
                }

                @Override
                public void onError() {
                    if (isAdded()) {
                        resetButton();
                    }
                }
            });
            shareHelper.share(getXActivity(), lessonResultResponse);
        }
    }

    @Override
    public LessonResultResponse getLessonResult() {
        if (getContentActivity() != null) {
            return getContentActivity().getEvaluatedLessonResult();
        }
        return null;
    }

    private boolean needToRateApp() {
        if (getLessonResult() != null) {
            return getLessonResult().showRateApp();
        }
        return false;
    }

    /**
     * Uses a Handler on the calling thread and starts the rate flow with an empty callback after
     * FAST_ANIM ms, only if still attached.
     */
    private void showRateUsWithDelay() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    launchRateAppFlow(() -> { });
                }
            }
        }, FAST_ANIM);
    }

    private void closeEvaluationScreen(final ButtonView.ButtonType buttonType) {
        if (isAdded()) {
            // A queued lesson takes priority over the button type and is consumed here. Otherwise
            // DONE finishes with the lesson result, RETRY restarts the lesson, and any other type
            // (such as share) leaves the screen open.
            if (pendingOpenLesson != null) {
                startLesson(pendingOpenLesson);
                pendingOpenLesson = null;
                return;
            }
            switch (buttonType) {
                case DONE_BUTTON:
                    getContentActivity().finishContent(ContentController.FinishType.FINISH_WITH_LESSON_RESULT, null);
                    break;
                case RETRY_BUTTON:
                    getContentActivity().finishContent(ContentController.FinishType.FINISH_RETRY_LESSON, null);
                    break;
            }
        }
    }

    @Override
    public void setButtonToDefault() {
        if (isAdded() && getView() != null && doneButton != null) {
            doneButton.getButton().setBackground(getResources().getDrawable(R.drawable.ux_main_button_selector));
            if (pendingOpenLesson == null) {
                doneButton.getButton().setTitle(originalButtonTitle);
            } else {
                doneButton.getButton().setTitle(getResources().getString(R.string.next));
            }
            doneButton.getButton().setIconDrawable(null);
            setButtonType(originalButtonType);
        }
    }

    @Override
    public void setButtonToShare() {
        if (isAdded() && getView() != null && doneButton != null) {
            doneButton.getButton().setBackground(getResources().getDrawable(R.drawable.ux_facebook_button_selector));
            doneButton.getButton().setTitle(getResources().getString(R.string.LevelUpView_ShareOnFaceBook));
            doneButton.getButton().setIconDrawable(getResources().getDrawable(R.drawable.ux_facebook_icon_white));
            setButtonType(ButtonView.ButtonType.SHARE_BUTTON);
        }
    }

    @Override
    public void resetButton() {
        if (isAdded() && getView() != null && doneButton != null) {
            doneButton.getButton().resetButton();
        }
    }

    private void setButtonType(ButtonView.ButtonType buttonType) {
        // Every button method here no-ops once the fragment's view is gone or no button was given.
        if (isAdded() && getView() != null && doneButton != null) {
            doneButton.setButtonType(buttonType);
        }
    }

    @UiThread
    protected void showBottomHint(String bottomHintString) {
        if (bottomHint != null) {
            bottomHint.setText(bottomHintString);
            bottomHint.setVisibility(View.VISIBLE);
            ViewTreeObserver viewTreeObserver = bottomHint.getViewTreeObserver();
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (bottomHint != null && evaluationLessonFragment != null) {
                        bottomHint.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        int benchmarkY = evaluationLessonFragment.getCollectedXPLabelPositionOnScreen();
                        int ratingY = getBottomHintPositionOnScreen();
                        if (benchmarkY > ratingY) {
                            evaluationLessonFragment.decreaseIllustrationHeight();
                        }
                    }
                }
            });
        }
    }

    /**
     * Screen Y of the hint, or 0 when there is no hint.
     */
    private int getBottomHintPositionOnScreen() {
        int[] position = {0, 0};
        if (bottomHint != null) {
            bottomHint.getLocationOnScreen(position);
        }
        return position[1];
    }

    private void showProPopUp(LessonVM lessonVM) {
        // The popup type comes from the lesson; nothing is shown when the factory returns null or
        // the activity is gone.
        if (isAdded() && lessonVM != null) {
            ProPopUpFactory.Type type = ProPopUpFactory.getProPopupTypeByLessonType(lessonVM);
            if (type != null && getXActivity() != null) {
                getXActivity().initAndShowProPopup(type, getShopContainer());
            }
        }
    }

    /**
     * With animations on, the scroll view fades out, its content is replaced, then it fades in.
     * Without them, it is hidden and rebuilt at once. Any exception falls back to finishContent,
     * so the user still gets the normal close path.
     */
    public void showLevelUpView() {
        if (isAdded()) {
            try {
                final ScrollView container = requireView().findViewById(R.id.scrollView);
                if (UiUtils.isAnimationEnabled(getContext())) {
                    AnimationHelper.alphaFadeOutAnimation(container, new AnimationHelper.OnAnimationEndListener() {
                        @Override
                        public void onAnimationEnd() {
                            if (isAdded()) {
                                createLevelUpView(container);
                            }
                        }
                    });
                } else {
                    container.setVisibility(View.GONE);
                    createLevelUpView(container);
                }
                if (bottomHint != null) {
                    bottomHint.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
                finishContent();
            }
        }
    }

    private void createLevelUpView(ScrollView container) {
        if (isAdded() && container != null) {
            // A ScrollView hosts a single direct child, so the old content is removed first;
            // fillViewport lets the level-up view take the full height.
            container.removeAllViews();
            levelUpView = LevelUpView_.build(getContext());
            container.addView(levelUpView);
            container.setFillViewport(true);
            container.requestLayout();
            levelUpView.bind((this), getLevelUpViewMode());
            // Puts back the original button type in case sharing changed it, and resets the button
            // only once the fade-in has finished.
            setButtonType(originalButtonType);
            if (UiUtils.isAnimationEnabled(getContext())) {
                AnimationHelper.alphaFadeInAnimation(container, new AnimationHelper.OnAnimationEndListener() {
                    @Override
                    public void onAnimationEnd() {
                        if (isAdded()) {
                            resetButton();
                        }
                    }
                });
            } else {
                container.setVisibility(View.VISIBLE);
                resetButton();
            }
        }
    }

    @Nullable
    private LevelUpView.Mode getLevelUpViewMode() {
        if (needToShowCertificationView() && needToShowLevelUpView()) {
            return LevelUpView.Mode.CERTIFICATE_AND_LEVEL_UP;
        } else if (needToShowLevelUpView()) {
            return LevelUpView.Mode.LEVEL_UP;
        } else if (needToShowCertificationView()) {
            return LevelUpView.Mode.CERTIFICATE;
        }
        return null;
    }

    protected void addFragments(int containerViewId, Fragment... fragments) {
        // Uses the activity's fragment manager, so the container id must be in the activity's
        // layout. Each non-null fragment gets its own fade-in transaction, committed in argument
        // order.
        FragmentManager manager = getActivity().getSupportFragmentManager();
        for (Fragment fragment : fragments) {
            if (fragment != null) {
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.setCustomAnimations(R.anim.evaluation_fade_in, R.anim.evaluation_fade_in);
                transaction.add(containerViewId, fragment);
                transaction.commit();
            }
        }
    }

    protected void removeFragments(Fragment... fragments) {
        // All removals share one transaction; commitAllowingStateLoss lets it go through even
        // after the activity has saved its state. Per-fragment errors are printed and skipped.
        FragmentManager manager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        for (Fragment fragment : fragments) {
            if (fragment != null) {
                try {
                    transaction.remove(fragment);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        transaction.commitAllowingStateLoss();
    }

    private EvaluationRatingFragment buildEvaluationRatingFragmentForLoading(LessonType type, boolean showStars) {
        // Stars are on for sample lessons, or whenever shouldShowStarsForLoading allows them for
        // the type.
        return EvaluationRatingFragment_.builder().forLoading(true).lessonType(type).showStars(showStars || shouldShowStarsForLoading(type)).showAnswers(false).build();
    }

    protected LessonSkillsFragment buildSkillsFragmentForLoading() {
        // Five zeroed rates paired with five empty levels give a placeholder skills chart before
        // real points arrive.
        final LessonSkillsVM lessonSkillsViewModel = new LessonSkillsVM(
                new SkillRateVM(0, 0, false, null),
                new SkillRateVM(0, 0, false, null),
                new SkillRateVM(0, 0, false, null),
                new SkillRateVM(0, 0, false, null),
                new SkillRateVM(0, 0, true, null));
        LessonSkillsFragment lessonSkillsFragment = LessonSkillsFragment_.builder().build();
        SkillPointDTO skillPointDTO = new SkillPointDTO(
                new LevelDTO(),
                new LevelDTO(),
                new LevelDTO(),
                new LevelDTO(),
                new LevelDTO()
        );

        lessonSkillsFragment.bind(lessonSkillsViewModel.getSkillRewardProgresses(skillPointDTO, getResources()), true);
        return lessonSkillsFragment;
    }

    protected LessonResultFragment buildProfileFragmentForLoading() {
        return LessonResultFragment_.builder().build();
    }

    protected UxProfileLoginFragment buildLoginFragment() {
        return UxProfileLoginFragment_.builder()
                .openedByDefault(false)
                .closeByLoginAttempt(true)
                .withDivider(true)
                .build();
    }

    protected EvaluationRatingFragment buildEvaluateLessonFragment(EvaluateLessonVM viewModel) {
        // Defaults to showing answers.
        return buildEvaluateLessonFragment(viewModel, true);
    }

    protected EvaluationRatingFragment buildEvaluateLessonFragment(EvaluateLessonVM viewModel, boolean showAnswers) {
        // Rebinds the fragment made by loading instead of creating one, so loading must have run
        // first.
        evaluationLessonFragment.setForLoading(false);
        evaluationLessonFragment.setShowStars(true);
        evaluationLessonFragment.setShowAnswers(showAnswers);
        evaluationLessonFragment.bind(viewModel);
        return evaluationLessonFragment;
    }

    protected LessonSkillsFragment buildSkillsFragment(LessonSkillsVM lessonSkillsViewModel) {
        // Also relies on the fragment made by loading, and reads the current user's skill points
        // to compute progress.
        lessonSkillsFragment.bind(lessonSkillsViewModel.getSkillRewardProgresses(app.getCurrentUser().getSkillPoint(), getResources()), false);
        lessonSkillsFragment.setMyResultExplanation();
        return lessonSkillsFragment;
    }

    protected LessonResultFragment buildProfileFragment(ProfileFragmentVM profileFragmentViewModel) {
        // After binding, schedules the login container to open, which only happens when loading
        // created the login fragment.
        if (profileResultFragment != null) {
            profileResultFragment.bind(profileFragmentViewModel);
        }
        openLoginContainer();
        return profileResultFragment;
    }

    protected Fragment buildClassmatesResultFragmentIfNeeded(List<FriendDTO> frientViewModels, boolean showAnimation, boolean showAnswers, boolean showContinueGroup) {
        // Returns null unless the list is non-empty and showContinueGroup is set.
        if (frientViewModels != null && !frientViewModels.isEmpty() && showContinueGroup) {
            StudentGroupFragment fragment = StudentGroupFragment_.builder().build();
            fragment.bindFragmentForEvaluation(frientViewModels, showAnimation, showAnswers, true, false);
            return fragment;
        }
        return null;
    }

    protected Fragment buildStudentGroupResultFragment(List<FriendDTO> frientViewModels, boolean showAnimation, boolean showAnswers) {
        StudentGroupFragment fragment = StudentGroupFragment_.builder().build();
        // The last flag tells the group fragment whether continue lessons follow it.
        fragment.bindFragmentForEvaluation(frientViewModels, showAnimation, showAnswers, shouldContinueWithLessonOptions());
        return fragment;
    }

    protected Fragment buildLearnedWordsFragment(LearnedWordsVM learnedWordsVM, ScrollView scrollView) {
        LessonDetailsExpressionsFragment expressionsFragment = LessonDetailsExpressionsFragment_.builder().build();
        expressionsFragment.bind(learnedWordsVM.getExpressions(), learnedWordsVM.isSampleTestExpressions());
        return expressionsFragment;
    }

    private boolean shouldShowLogin(LessonType type) {
        // Login is offered only on non-sample screens, never for MONSTER or CHECKPOINT, and only
        // when the current user says authentication should be displayed.
        return !(this instanceof SampleLessonEvaluationFragment) && !type.equals(LessonType.MONSTER) && !type.equals(LessonType.CHECKPOINT) && app.getCurrentUser() != null && app.getCurrentUser().shouldDisplayAuth();
    }

    private boolean needToShowJustStars(LessonType lessonType) {
        // LESSON, CHAT_BOT, GRAMMAR and GRAMMAR_PRACTICE count as stars-only; null and every other
        // type do not.
        if (lessonType == null) {
            return false;
        }
        switch (lessonType) {
            case LESSON:
            case CHAT_BOT:
            case GRAMMAR:
            case GRAMMAR_PRACTICE:
                return true;
            default:
                return false;
        }
    }

    @Override
    public void finishContent() {
        checkSalesPopupBeforeClose(originalButtonType);
    }

    public UxProfileLoginFragment getLoginFragment() {
        return loginFragment;
    }

    public ContentController getContentActivity() {
        // The hosting activity must implement ContentController, and getXActivity needs it to be
        // an XActivity.
        return (ContentController) super.getActivity();
    }

    public XActivity getXActivity() {
        return (XActivity) super.getActivity();
    }

    private View getShopContainer() {
        return getContentActivity().getShopContainer();
    }

    @Subscribe
    public void onShopFailedToConnectEvent(ShopFailedToConnectEvent event) {
        // Only matters while a sales popup was opened by this screen. When the activity reports
        // the shop error, the screen closes with the remembered type.
        if (isAdded() && salesPopupDisplayInProgress && originalButtonType != null) {
            getContentActivity().onBillingError(new ContentController.ShopErrorCallback() {
                @Override
                public void onShopError() {
                    if (isAdded() && originalButtonType != null) {
                        closeEvaluationScreen(originalButtonType);
                    }
                }
            });
        }
    }

    @Subscribe
    public void onFullScreenSalesPopupCloseEvent(FullScreenSalesPopupCloseEvent event) {
        // Closing after the popup either finishes or opens the queued lesson.
        if (event != null) {
            closeEvaluationScreen(originalButtonType);
        }
    }

    @Subscribe
    public void onOpenLessonEvent(OpenLessonEventForContinue event) {
        // A locked lesson opens the pro popup and marks the shop visit. An unlocked lesson is
        // queued when a level-up step is pending: the button collapses and proceedToNext shows
        // that step first. It is also queued when a sales popup is due, and the popup is shown.
        // Otherwise it starts at once.
        if (isAdded() && event != null && event.getLesson() != null) {
            if (event.getLesson().getSubscriptionState().equals(SubscriptionState.LOCKED)) {
                continueWithProLessonClicked = true;
                showProPopUp(event.getLesson());
            } else {
                continueWithProLessonClicked = false;
                if (getLevelUpViewMode() != null) {
                    pendingOpenLesson = event.getLesson();
                    doneButton.resetButtonWithOnlyPrimary(() -> proceedToNext());
                } else if (showFullScreenSalesPopup()) {
                    pendingOpenLesson = event.getLesson();
                    checkSalesPopupBeforeClose(doneButton.getButtonType());
                } else {
                    startLesson(event.getLesson());
                }
            }
        }
    }

    private boolean showFullScreenSalesPopup() {
        // A purchase suppresses the popup even when the result still carries one.
        return getLessonResult() != null && getLessonResult().hasSalesPopup() && !proPurchaseHappened;
    }

    private void startLesson(LessonVM lesson) {
        // Only unlocked lessons start. Chat bot lessons must be LessonDTO instances for the cast.
        // Both launches use request code 200 and CLEAR_TOP with NEW_TASK, carrying assignment and
        // class data from the lesson.
        if (getContentActivity() == null || lesson == null || lesson.getSubscriptionState() == null) {
            return;
        }
        if (!lesson.getSubscriptionState().equals(SubscriptionState.LOCKED)) {
            if (lesson.getLessonType().equals(LessonType.CHAT_BOT)) {
                ChatBotActivity_.intent(getContext())
                        .lesson((LessonDTO) lesson)
                        .showClassMatesResults(showClassMatesResults)
                        .flags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK)
                        .thematicId(getContentActivity().getThematicId())
                        .assignmentId(AssignmentUtils.getSafeAssignmentId(lesson.getAssignment()))
                        .classCode(AssignmentUtils.getSafeClassCodeFromAssignment(lesson.getAssignment()))
                        .startForResult(200);
            } else {
                ContentActivity_.intent(getContext())
                        .lessonType(lesson.getLessonType())
                        .id(lesson.getId())
                        .title(lesson.getName())
                        .showClassMatesResults(showClassMatesResults)
                        .assignmentId(AssignmentUtils.getSafeAssignmentId(lesson.getAssignment()))
                        .classCode(AssignmentUtils.getSafeClassCodeFromAssignment(lesson.getAssignment()))
                        .flags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK)
                        .thematicId(getContentActivity().getThematicId())
                        .startForResult(200);
            }

            if (getActivity() == null || getScrollView() == null) {
                return;
            }
            // Swallow touches on the scroll view while the activity is finishing
            getScrollView().setOnTouchListener((view, motionEvent) -> consumeTouch(view, motionEvent));

            if (getActivity() instanceof ContentActivity) {
                // Errors while removing fragments are printed only, so finish still runs.
                try {
                    ((ContentActivity)getActivity()).removeLeakedFragmentsBeforeFinish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            getActivity().finish();
        }
    }

    @Subscribe
    public void onProSubscriptionEvent(ProSubscriptionEvent event) {
        // Marks the purchase, then unlocks every continue lesson in the result and rebuilds the
        // list from it so the locks disappear.
        if (isAdded() && event != null) {
            proPurchaseHappened = true;
            if (shouldContinueWithLessonOptions()) {
                for (LessonDTO lesson : getLessonResult().getContinueWithLessons()) {
                    lesson.setSubscriptionState(SubscriptionState.AVAILABLE);
                }
                continueWithLessonAdapter.refreshData(Collections.singletonList(createContinueWithLessonGroup()));
                continueWithLessonAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * When the shop was opened for a locked continue lesson, closing it clears the mark and keeps
     * the screen. Otherwise it closes with the remembered type; nothing happens before a button
     * was shown.
     */
    public void onShopClosed() {
        if (originalButtonType != null) {
            if (continueWithProLessonClicked) {
                continueWithProLessonClicked = false;
            } else {
                closeEvaluationScreen(originalButtonType);
            }
        }
    }

    @Nullable
    private LessonGroupDTO createContinueWithLessonGroup() {
        if (getLessonResult() == null || getLessonResult().getContinueWithLessons() == null) {
            return null;
        }

        LessonGroupDTO lessonGroupDTO = new LessonGroupDTO();
        if (app.getCurrentUser() != null && app.getCurrentUser().isClassroomOrNexusMember()) {
            ClassRoomDataHolder.setAssignmentForLessonGroups(getLessonResult().getContinueWithLessons());
        }
        lessonGroupDTO.setLessons(getLessonResult().getContinueWithLessons());
        lessonGroupDTO.setTitle(getResources().getString(R.string.continue_with_next_lessons_group_title));
        return lessonGroupDTO;
    }

    /**
     * Rebinds the button to "next" with its current type and runs it; with a level-up step
     * pending, this shows the level-up view.
     */
    public void proceedToNext() {
        if (isAdded()) {
            String continueWithNextLessonText = getResources().getString(R.string.next);
            doneButton.bind(continueWithNextLessonText, getButtonClickListener(doneButton.getButtonType(), false));
            executeButton(doneButton.getButtonType());
        }
    }

    public void handleContinueWithLessonsOptions() {
        // Only builds the list when the result has continue lessons.
        if (shouldContinueWithLessonOptions()) {
            initContinueWithLessonOptionsRecyclerView();
        }
    }

    /**
     * The threshold is list top minus scroll view height plus button height. For example, top
     * 2400, height 1800 and button 150 give 750, so y 800 hides the primary button and y 700 shows
     * it. A negative threshold acts as its absolute value. A change is only requested when the
     * desired or actual state differs.
     */
    public void handleScroll(int yPosition) {
        if (isAdded() && getScrollView() != null && doneButton != null) {
            int scrollViewHeight = getScrollView().getHeight();
            int buttonHeight = doneButton.getRootHeightWithoutComponent(doneButton.getButton());
            int startHidingThreshold = getContinueWithLessonRecyclerView().getTop() - scrollViewHeight + buttonHeight;
            if (yPosition > Math.abs(startHidingThreshold)) {
                if (primaryButtonDesiredState != PrimaryButtonDesiredState.GONE || primaryButtonVisible) {
                    setPrimaryButtonVisibility(false);
                }
            } else {
                if (primaryButtonDesiredState != PrimaryButtonDesiredState.VISIBLE || !primaryButtonVisible) {
                    setPrimaryButtonVisibility(true);
                }
            }
        }
    }

    private void setPrimaryButtonVisibility(boolean visible) {
        // Stores the desired state before the animated change; the callback then reports the real
        // visibility to updatePrimaryButtonState.
        if (isAdded() && doneButton != null) {
            primaryButtonDesiredState = visible ? PrimaryButtonDesiredState.VISIBLE : PrimaryButtonDesiredState.GONE;
            doneButton.setPrimaryButtonVisibility(doneButton.getPrimaryButtonContainer(), visible,
                    isVisible -> updatePrimaryButtonState(isVisible));
        }
    }

}
