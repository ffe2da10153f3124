/*
 * Runs the onboarding screen as one fragment whose panels move sideways: welcome, optional social
 * sign-in, language, goal, level, pro offer and then a story intro before play starts. Each
 * forward step pushes a NavigationElement onto navigation and sets state. onBackPressed reads the
 * top element to choose the matching reverse move, and backNavigationEnabled blocks it from the
 * pro offer onward. Choosing a level leads to performLoginOrUpdateUser, which creates a tutorial
 * user or updates the profile before the highlighted product fills the offer. The story ends by
 * launching the onboarding lesson or the game.
 */
package com.application.xeropan.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.percentlayout.widget.PercentRelativeLayout;

import com.application.xeropan.ContentActivity_;
import com.application.xeropan.R;
import com.application.xeropan.SimpleWebViewActivity_;
import com.application.xeropan.SplashActivity;
import com.application.xeropan.classroom.model.Student;
import com.application.xeropan.core.IntroNavigationHandler;
import com.application.xeropan.core.NavigationHandler;
import com.application.xeropan.core.ServiceBus;
import com.application.xeropan.core.XActivity;
import com.application.xeropan.core.event.PlacementTestSuccessEvent;
import com.application.xeropan.game.GameActivity;
import com.application.xeropan.interfaces.ClickableStringCallback;
import com.application.xeropan.models.ClickableTextDelegate;
import com.application.xeropan.models.DialogItemVM;
import com.application.xeropan.models.DialogItemWithCheckBoxVM;
import com.application.xeropan.models.ImageSpanDelegate;
import com.application.xeropan.models.UxDialogItemWithIconVM;
import com.application.xeropan.models.dto.LessonDTO;
import com.application.xeropan.models.dto.ProfileDTO;
import com.application.xeropan.models.dto.UserDTO;
import com.application.xeropan.models.enums.Goal;
import com.application.xeropan.models.enums.IntroPages;
import com.application.xeropan.models.enums.LanguageSelection;
import com.application.xeropan.models.enums.LessonType;
import com.application.xeropan.models.enums.Level;
import com.application.xeropan.models.enums.NavigationElement;
import com.application.xeropan.models.enums.UserActionType;
import com.application.xeropan.net.AnalyticsManager;
import com.application.xeropan.shop.helper.FinePrintHelper;
import com.application.xeropan.shop.helper.SubscriptionTrackingHelper;
import com.application.xeropan.shop.logic.SalesFlowManager;
import com.application.xeropan.shop.logic.SubscriptionComponent;
import com.application.xeropan.shop.logic.SubscriptionManagerAdapter;
import com.application.xeropan.shop.model.BillingVM;
import com.application.xeropan.utils.AnimationHelper;
import com.application.xeropan.utils.CustomTypefaceSpan;
import com.application.xeropan.utils.DialogErrorMessageAdapter;
import com.application.xeropan.utils.DialogMessage;
import com.application.xeropan.utils.I18nHelper_;
import com.application.xeropan.utils.OnBoardingNotificationHelper;
import com.application.xeropan.utils.RunTask;
import com.application.xeropan.utils.SimplePopupHelper;
import com.application.xeropan.utils.UXDialogManager;
import com.application.xeropan.utils.UiUtils;
import com.application.xeropan.views.AutoResizeTextView;
import com.application.xeropan.views.DiscountLabel;
import com.application.xeropan.views.FlagImageView;
import com.application.xeropan.views.LevelChooserView;
import com.application.xeropan.views.ProFunctionsViewPager;
import com.application.xeropan.views.UxButtonWithOptionalChooseView;
import com.application.xeropan.views.UxMainButtonView;
import com.facebook.FacebookSdk;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.android.gms.auth.api.Auth;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EFragment(R.layout.fragment_start)
public class StartFragment extends BaseLoginFragment {

    /**
     * Name of the int extra that onActivityResult reads from a successful placement test result.
     * If the extra is absent, getIntExtra falls back to 0 and level 0 is recommended.
     */
    public static final String RECOMMENDED_LEVEL = "recommended_level";
    /**
     * Name of the boolean extra checked when the placement test returns without RESULT_OK. When it
     * is true, an error dialog with a retry that calls getPlacementTest is shown before the level
     * screen is re-enabled.
     */
    public static final String PLACEMENT_TEST_SERVER_ERROR = "server_error";
    /**
     * Share of screen height that two stacked flags plus one margin may take before initSize
     * shrinks them. On a 2000 px tall screen the limit is 380 px.
     */
    private static final float LANGUAGE_CONTAINER_HALF_SCALE = 0.19f;
    /**
     * Flag side length as a share of screen height, used only when initSize shrinks the flags. A
     * 2000 px tall screen gives 145 px flags.
     */
    private static final float LANGUAGE_FLAG_SCALE = 0.0726f;
    /**
     * Left and right padding of languageSelectorContainer as a share of screen width. A 1080 px
     * wide screen gives 119 px on each side.
     */
    private static final float LANGUAGE_FLAG_CONTAINER_SIDE_PADDING = 0.11f;
    /**
     * Height of proPagerContainer as a share of screen height, applied in
     * setProOfferContainersSize after layout. A 2000 px screen gives 500 px.
     */
    private static final float PRO_OFFER_CONTAINER_RATIO = 0.25f;
    /**
     * Height of proOfferButtonContainer as a share of screen height, applied in the same layout
     * listener. A 2000 px screen gives 680 px.
     */
    private static final float PRO_OFFER_BUTTON_CONTAINER_RATIO = 0.34f;
    /**
     * Request code for the placement test ContentActivity. onActivityResult matches it to apply or
     * reject the recommended level.
     */
    public static final int PLACEMENT_TEST_REQUEST = 7893;
    /**
     * Map key under which initSize returns the flag side length. FLAG_MARGIN below is the key for
     * the gap between flags.
     */
    private static final String FLAG_SIZE = "flag_size";
    private static final String FLAG_MARGIN = "flag_margin";
    /**
     * Level value from which onLevelChooserNextClick offers to switch to English when a
     * non-English language is selected. A level value of 7 triggers the popup, 6 does not.
     */
    public static final int SWITCH_TO_ENGLISH_OFFER_LEVEL = 7;

    /**
     * Flag views in display order. initLanguageChooser fills the list once, guarded by
     * languageInitialized; setSelected and switchToEnglish scan it.
     */
    ArrayList<FlagImageView> flags = new ArrayList<>();
    /**
     * Duration in ms of panel moves and flag fades. It also delays applying a placement test
     * recommendation when the seek bar chooser is used.
     */
    public static int ANIM_TIME = 300;
    /**
     * Longer duration, used for the discount label blow-in and for the delay before a
     * recommendation reaches the base level chooser variant.
     */
    public static int SLOW_ANIM_TIME = 600;
    /**
     * Duration for story text and image swaps, level icon changes and pro offer fades. It is also
     * the delay before the price hint text appears.
     */
    public static int STORY_ANIM_TIME = 200;

    /**
     * Receives top padding equal to the notch height in initPartials, so the content starts below
     * the cut-out.
     */
    @ViewById RelativeLayout root;
    @ViewById LinearLayout backButtonContainer;
    @ViewById LinearLayout bottomLanguageSelector;
    @ViewById LinearLayout languageSelectorContainer;
    @ViewById DiscountLabel mainDiscountLabel;
    @ViewById DiscountLabel buttonDiscountLabel;
    /**
     * Welcome and language step title. It shares viewFactory with the goal/level, story and pro
     * offer switchers, and each switcher creates its own two children.
     */
    @ViewById TextSwitcher textSwitcher;
    @ViewById PercentRelativeLayout textContainer;
    @ViewById PercentRelativeLayout startLogInButtonsContainer;
    @ViewById PercentRelativeLayout imageContainer;
    @ViewById PercentRelativeLayout animatedRelativeLayout;
    @ViewById RelativeLayout startContent;
    @ViewById LinearLayout next;
    @ViewById LinearLayout topLanguageSelector;
    @ViewById LevelChooserView levelChooserView;
    @ViewById RelativeLayout levelChooserContent;
    /**
     * Shows the step number computed by setNavigationCounterText. showProOffer replaces it with
     * the end text.
     */
    @ViewById TextView navigationCounter;
    @ViewById UxMainButtonView languageButton;
    @ViewById RelativeLayout languageButtonContainer;
    @ViewById RelativeLayout startHeader;
    @ViewById RelativeLayout levelChooserHeader;
    @ViewById UxMainButtonView uxFacebookLoginButton;
    @ViewById UxMainButtonView uxGoogleLoginButton;
    @ViewById TextSwitcher proOfferTextSwitcher;
    @ViewById FrameLayout proPagerContainer;
    @ViewById ConstraintLayout proOfferButtonContainer;
    @ViewById ProFunctionsViewPager proFunctionViewPager;
    /**
     * Next button of the seek bar level chooser. Its divider and enabled state change when a
     * placement test recommendation is applied.
     */
    @ViewById UxButtonWithOptionalChooseView levelChooserButton;
    @ViewById UxMainButtonView startPlacementTestButton;
    @ViewById UxMainButtonView largeSkipProOfferButton;
    @ViewById RelativeLayout languageChooserContent;
    @ViewById RelativeLayout goalChooserContent;
    @ViewById RelativeLayout languageChooserHeader;
    @ViewById RelativeLayout goalChooserHeader;
    @ViewById RelativeLayout proOfferHeader;
    @ViewById RelativeLayout storyHeader;
    @ViewById RelativeLayout storyContent;
    @ViewById TextSwitcher goalAndLevelTextSwitcher;
    @ViewById PercentRelativeLayout goalAndLevelTextContainer;
    @ViewById PercentRelativeLayout goalAndLevelAnimatedRelativeLayout;
    @ViewById TextView hintText;
    @ViewById FrameLayout proOfferCloseButton;
    @ViewById UxMainButtonView careerGoalButton;
    @ViewById UxMainButtonView languageExamGoalButton;
    @ViewById UxMainButtonView travelingGoalButton;
    @ViewById TextView informationTopTitle;
    @ViewById TextView informationTopText;
    @ViewById TextView informationTitle;
    @ViewById TextView informationText;
    @ViewById ImageView bubble;
    @ViewById ImageView backArrow;
    @ViewById ImageView levelDocImage;
    @ViewById UxButtonWithOptionalChooseView storyButton;
    /**
     * Shown while the offer is loading. setSkipProOfferButtonSize hides it once product loading
     * has been started.
     */
    @ViewById CircularProgressView proOfferProgressBar;
    @ViewById PercentRelativeLayout storyTextContainer;
    @ViewById PercentRelativeLayout storyAnimatedLayout;
    @ViewById TextSwitcher storyTextSwitcher;
    @ViewById PercentRelativeLayout proOfferAnimatedLayout;
    @ViewById PercentRelativeLayout continueLevelChooserContainer;
    @ViewById ImageView storyImage;
    @ViewById UxMainButtonView startWithBasicLevelButton;
    @ViewById UxMainButtonView placementTestOnBaseLevelChooser;
    /**
     * Start-at-basic / placement test panel. It is shown only when showBaseLevelChooser is true
     * and is otherwise GONE from setup.
     */
    @ViewById ConstraintLayout baseLevelChooserContainer;
    @ViewById PercentRelativeLayout levelChooserSeekBarContainer;
    @ViewById TextView startWithBasicLevelDividerText;
    @ViewById TextView hasExperienceLabel;
    @ViewById UxButtonWithOptionalChooseView proOfferButton;
    @ViewById ImageView proOfferDocImage;
    @ViewById TextView chooseLevelManualLabel;
    @ViewById TextView goalChooserFooterText;
    @ViewById TextView languageChooserFooterText;
    @ViewById PercentRelativeLayout docContainer;
    @ViewById UxButtonWithOptionalChooseView newStartButton;
    @ViewById PercentRelativeLayout startButtonContainer;
    /**
     * Supplies the CTA title for trial products and the hasProBanner check that decides how the
     * free path reaches the story.
     */
    @Bean
    SalesFlowManager salesFlowManager;
    /**
     * Receives call-to-action events for every step. Selections are tracked with labels such as
     * the level value, goal name or language identifier.
     */
    @Bean
    AnalyticsManager analyticsManager;
    /**
     * Billing helper: initialised in onActivityCreated, supplies the highlighted product, runs
     * purchases and the pro popup flow, and is cleared in onDestroy.
     */
    @Bean
    SubscriptionComponent baseSubscriptionComponent;
    /**
     * Optional entry step. For any value other than START, initPartials hides the welcome panels
     * and opens another panel once loading is hidden.
     */
    @FragmentArg
    State stateParam;
    /**
     * Current onboarding step. nextPartial reads it to pick the next panel, and onBackPressed
     * resets it after each reverse move.
     */
    protected State state = State.START;
    /**
     * Starts at ABSOLUTE_BEGINNER. The seek bar listener and selectBaseLevelAsDefault change it,
     * and continueWithSelectedLevel stores its value in settings.
     */
    private Level chosenLevel = Level.ABSOLUTE_BEGINNER;
    /**
     * Starts as SKIP and is written to settings in initPartials. The stored goal is therefore SKIP
     * until setGoal runs.
     */
    private Goal chosenGoal = Goal.SKIP;
    /**
     * True only when the current locale string equals exactly "en" at view setup.
     */
    private boolean isEnglish = false;
    /**
     * True between onResume and onPause.
     */
    private boolean isVisible = false;
    private boolean docTalked = false;
    /**
     * Created in initPartials. Shows every dialog built here and closes them again; calls made
     * before setup would hit null.
     */
    private SimplePopupHelper simplePopupHelper;
    /**
     * Default display. Its width is the offset for every panel move: panels wait at +width on the
     * right and leave toward -width on the left.
     */
    private Display display;
    /**
     * Last language tapped. showLanguageChooser selects it again, and onLevelChooserNextClick
     * compares its identifier with "en".
     */
    LanguageSelection selectedId = null;
    /**
     * True while a fadeViewToAlpha animator runs. onFlagClicked skips changing the selection
     * during that time so fades do not overlap.
     */
    private boolean isPlayingAnimation = false;
    private boolean docTalkingStopped = false;
    private int displayWidth;
    private int displayHeight;
    /**
     * The dialog built most recently. GDPR handlers, onAcceptAllClick and onDestroy act on
     * whichever dialog was assigned last.
     */
    private UXDialogManager uXDialogManager;
    /**
     * Stack of forward transitions. Its size drives the step counter, and getCurrent decides which
     * reverse move a back press performs.
     */
    private NavigationHandler<NavigationElement> navigation;
    /**
     * Highlighted subscription, assigned only in onProductLoaded when the user is not pro and
     * sales are shown. While it is set, performLoginOrUpdateUser does nothing and
     * onStartTrialClick can start a purchase.
     */
    private BillingVM product;
    /**
     * Created in showStory. Once backNavigationEnabled is false, back presses go to its
     * removePreviousPage.
     */
    private IntroNavigationHandler introNavigation;
    /**
     * Cleared by showProOffer, recommendLevel and disableLevelChooserScreen; only
     * enableLevelChooserScreen sets it back. While it is false, back presses leave the onboarding
     * panels unchanged.
     */
    private boolean backNavigationEnabled = true;
    /**
     * True when visitorClassification equals "b_visitor". The level step then opens with the
     * start-basic / placement test panel before the seek bar.
     */
    boolean showBaseLevelChooser;
    /**
     * True while the seek bar has replaced the base level chooser. A back press then returns to
     * the base chooser instead of the goal step.
     */
    private boolean levelChooserSeekBarVisible;
    /**
     * Set when the GDPR dialog is confirmed, so a later "let's go" tap goes straight to
     * nextPartial.
     */
    private boolean GDPRAccepted;
    /**
     * Which button opened the GDPR check. After the dialog is confirmed, or when it is not needed,
     * it decides between Facebook login, Google login and the next panel.
     */
    private LoginState loginState;
    /**
     * Guards initLanguageChooser so flags are created and added to the rows only once.
     */
    private boolean languageInitialized;
    /**
     * Set in showProOffer. A Play services error before that point is only stored as pending in
     * the subscription component.
     */
    private boolean proOfferInitialized;
    private boolean introInitialized;
    /**
     * Built in initPartials around createSwitcherView and installed on all four text switchers.
     */
    private ViewSwitcher.ViewFactory viewFactory;
    /**
     * Localized name of the chosen language, set by trackCta. A profile update happens only when
     * both this and chosenLevel are non-null.
     */
    private String selectedLanguage;

    /**
     * Reports whether handleLinkCredentialError has run. In this class linkError is only ever set
     * to true.
     */
    public boolean isLinkError() {
        return linkError;
    }

    private boolean linkError;

    /**
     * Turns the privacy policy and terms phrases inside the pro offer info text into links. Start
     * offsets come from UiUtils.findTargetTextStartIndexForSpannable, and each span covers start
     * to start plus phrase length, so a 14-character phrase at 40 spans 40 to 54. Runs only while
     * attached, because resources are read.
     */
    private void adjustClickableTextInInformationText() {
        if (isAdded()) {
            String fullText = getResources().getString(R.string.on_boarding_pro_offer_info_text);
            String privacyPolicyText =
                getResources().getString(R.string.on_boarding_pro_offer_info_pp_key);
            String termsOfServiceText =
                getResources().getString(R.string.on_boarding_pro_offer_info_toc_key);
            Integer privacyPolicyStart;
            Integer termsOfServiceStart;

            privacyPolicyStart = UiUtils.findTargetTextStartIndexForSpannable(privacyPolicyText, fullText);
            termsOfServiceStart = UiUtils.findTargetTextStartIndexForSpannable(termsOfServiceText, fullText);
            // Both phrases must be found. A text that lacks either one keeps the plain string
            // already set in informationText.
            if (privacyPolicyStart != null && termsOfServiceStart != null) {
                SpannableString spanText = new SpannableString(fullText);
                UiUtils.adjustClickableText(spanText,
                    privacyPolicyStart,
                    privacyPolicyStart + privacyPolicyText.length(),
                    getContext(),
                    R.color.information_blue_text,
                    false,
                    new ClickableStringCallback() {
                        @Override
                        public void execute() {
                            showPrivacyPolicy();
                        }
                    });
                UiUtils.adjustClickableText(spanText,
                    termsOfServiceStart,
                    termsOfServiceStart + termsOfServiceText.length(),
                    getContext(),
                    R.color.information_blue_text,
                    false,
                    new ClickableStringCallback() {
                        @Override
                        public void execute() {
                            showTermsOfService();
                        }
                    });
                informationText.setText(spanText);
                // Clickable spans receive taps only through LinkMovementMethod. The transparent
                // highlight stops the pressed span from flashing a color.
                informationText.setMovementMethod(LinkMovementMethod.getInstance());
                informationText.setHighlightColor(Color.TRANSPARENT);
            }
        }
    }

    /**
     * Reverses showGoalChooser. The goal header and goal/level text panels return to +width and
     * are pinned there in onEnd, so the next forward move starts from the right. The language
     * header, content and textContainer come back, the stack is popped and the goal title is
     * cleared.
     */
    protected void backFromGoalToLanguage() {
        AnimationHelper.setBackNavigationAnimation(goalChooserHeader, ANIM_TIME, display.getWidth(), new NavigationHandler.Executor() {
            @Override
            public void onEnd() {
                super.onEnd();
                goalChooserHeader.setTranslationX(display.getWidth());
            }
        });
        AnimationHelper.setForwardNavigationAnimation(languageChooserHeader, ANIM_TIME, null);
        AnimationHelper.setBackNavigationAnimation(goalAndLevelTextContainer, ANIM_TIME, display.getWidth(), new NavigationHandler.Executor() {
            @Override
            public void onEnd() {
                super.onEnd();
                goalAndLevelTextContainer.setTranslationX(display.getWidth());
            }
        });
        AnimationHelper.setBackNavigationAnimation(goalAndLevelAnimatedRelativeLayout, ANIM_TIME, display.getWidth(), new NavigationHandler.Executor() {
            @Override
            public void onEnd() {
                super.onEnd();
                goalAndLevelAnimatedRelativeLayout.setTranslationX(display.getWidth());
            }
        });
        AnimationHelper.setForwardNavigationAnimation(languageChooserContent, ANIM_TIME, null);
        AnimationHelper.setForwardNavigationAnimation(textContainer, ANIM_TIME, null);
        // The pop must come before setNavigationCounterText, which reads navigation.size() to show
        // the step number.
        navigation.back();
        goalAndLevelTextSwitcher.setText("");
        setNavigationCounterText();
    }

    /**
     * Reverses showLanguageChooser. The start step has no earlier step, so the back arrow is
     * hidden and its container disabled before the language panels return to +width and the
     * welcome panels and title are restored.
     */
    protected void backFromLanguageToStart() {
        backArrow.setVisibility(View.GONE);
        backButtonContainer.setEnabled(false);

        AnimationHelper.setBackNavigationAnimation(languageChooserHeader, ANIM_TIME, display.getWidth(), new NavigationHandler.Executor() {
            @Override
            public void onEnd() {
                super.onEnd();
                languageChooserHeader.setTranslationX(display.getWidth());
            }
        });
        AnimationHelper.setForwardNavigationAnimation(startHeader, ANIM_TIME, null);
        AnimationHelper.setBackNavigationAnimation(languageChooserContent, ANIM_TIME, display.getWidth(), new NavigationHandler.Executor() {
            @Override
            public void onEnd() {
                super.onEnd();
                languageChooserContent.setTranslationX(display.getWidth());
            }
        });
        AnimationHelper.setForwardNavigationAnimation(startContent, ANIM_TIME, null);
        setTitleInTextSwitcher(textSwitcher,
            getResourcesForString().getString(R.string.NewStartFragment_WelcomeText_title),
            getResourcesForString().getString(R.string.NewStartFragment_WelcomeText_subTitle));

        navigation.back();
        setNavigationCounterText();
    }

    /**
     * Reverses showLevelChooser. The level header and content return to +width and are pinned in
     * onEnd, the goal panels come back, the stack is popped and the goal title is shown again
     * before the counter is refreshed.
     */
    public void backFromLevelToGoal() {
        AnimationHelper.setBackNavigationAnimation(levelChooserHeader, ANIM_TIME, display.getWidth(), new NavigationHandler.Executor() {
            @Override
            public void onEnd() {
                super.onEnd();
                levelChooserHeader.setTranslationX(display.getWidth());
            }
        });
        AnimationHelper.setForwardNavigationAnimation(goalChooserHeader, ANIM_TIME, null);
        AnimationHelper.setBackNavigationAnimation(levelChooserContent, ANIM_TIME, display.getWidth(), new NavigationHandler.Executor() {
            @Override
            public void onEnd() {
                super.onEnd();
                levelChooserContent.setTranslationX(display.getWidth());
            }
        });
        AnimationHelper.setForwardNavigationAnimation(goalChooserContent, ANIM_TIME, null);
        navigation.back();
        setTitleInTextSwitcher(goalAndLevelTextSwitcher,
            getResourcesForString().getString(R.string.new_goal_chooser_title),
            getResourcesForString().getString(R.string.new_goal_chooser_subTitle));
        setNavigationCounterText();
    }

    /**
     * Which entry point started the consent check: a social provider button or the "let's go"
     * new-user path.
     */
    public enum LoginState {
        FACEBOOK,
        GOOGLE,
        NEW_USER
    }

    /**
     * Onboarding steps. nextPartial advances START to LANGUAGE to GOAL to LEVEL, while
     * showProOffer sets PRO_OFFER itself.
     */
    public enum State {
        START,
        LANGUAGE,
        GOAL,
        LEVEL,
        PRO_OFFER
    }

    /**
     * Static entry used by the language footer link callback to reach the private dialog method on
     * a given fragment.
     */
    public static void showLanguageHelpDialog(StartFragment startFragment) {
        startFragment.showCantFindLanguageDialog();
    }

    /**
     * Step number is stack size plus one: an empty stack shows 1, and after the language and goal
     * pushes it shows 3. The classroom invitation flow without sales uses its own string for the
     * same number.
     */
    private void setNavigationCounterText() {
        if (hasToRemoveOnboardingSales()) {
            navigationCounter.setText(getResources().getString(R.string.New_Start_Navigation_Counter_Invitation_Flow, String.valueOf(navigation.size() + 1)));
        } else {
            navigationCounter.setText(getResources().getString(R.string.New_Start_Navigation_Counter, String.valueOf(navigation.size() + 1)));
        }
    }

    /**
     * Stores and tracks the chosen level. It then opens the pro offer, or, when sales are removed
     * for the invitation flow, goes straight to login or profile update.
     */
    private void continueWithSelectedLevel() {
        app.getSettings().setChosenLevel(chosenLevel.getValue());
        analyticsManager.trackEvent(AnalyticsManager.CTAEvent.LEVEL_SELECT.setLabel(String.valueOf(chosenLevel.getValue())));

        if (!hasToRemoveOnboardingSales()) {
            showProOffer();
        } else {
            performLoginOrUpdateUser();
        }
    }

    /**
     * Applies login settings for a freshly created tutorial user, then starts loading the offer
     * product.
     */
    private void doAfterSuccessfulLogin(UserDTO user) {
        setLoginSettings(user);
        getProductInfo();
    }

    /**
     * Puts the pro pager in timer mode when the user has a lesson time limit, starts auto-swipe
     * and lays out the skip button. It then asks the subscription component for the highlighted
     * product; done goes to onProductLoaded and fail to onProductLoadError. Reached after tutorial
     * login, after a profile update, or directly from performLoginOrUpdateUser.
     */
    private void getProductInfo() {
        proFunctionViewPager.setMode(hasTimer() ? ProFunctionsViewPager.Mode.ON_BOARDING_WITH_TIMER :
            ProFunctionsViewPager.Mode.ON_BOARDING);
        proFunctionViewPager.bind(getChildFragmentManager());
        proFunctionViewPager.startAutoSwipe();
        setSkipProOfferButtonSize();
        org.jdeferred.DeferredManager disposables = new org.jdeferred.impl.DefaultDeferredManager();
        org.jdeferred.Promise single = baseSubscriptionComponent.getHighlightedProductOnShop();
        disposables.when(single);
        // The casts expect the promise to resolve with a BillingVM and to be rejected with a
        // String message.
        single.done(billingVM -> onProductLoaded((BillingVM) billingVM));
        single.fail(error -> onProductLoadError((String) error));
    }

    /**
     * True only when AB info, its lesson info and a non-zero lesson id are present. A zero id
     * makes finishStoryAndStartGame start the game instead of a lesson.
     */
    private boolean hasOnBoardingLesson() {
        return app.getCurrentUser().getAbInfo() != null &&
            app.getCurrentUser().getAbInfo().getOnBoardingLessonInfo() != null &&
            app.getCurrentUser().getAbInfo().getOnBoardingLessonInfo().getLessonId() != 0;
    }

    /**
     * True for a current user with a time limit on lessons. It selects the timer variant of the
     * pro pager.
     */
    private boolean hasTimer() {
        return app.getCurrentUser() != null && app.getCurrentUser().hasTimeInLessonsLimit();
    }

    /**
     * True only inside SplashActivity during a classroom invitation flow that must not show sales.
     * The pro offer is then skipped and the counter uses invitation wording.
     */
    private boolean hasToRemoveOnboardingSales() {
        return getXActivity() instanceof SplashActivity &&
            ((SplashActivity) getXActivity()).isClassroomInvitationFlow() &&
            !((SplashActivity) getXActivity()).isHasToShowSales();
    }

    /**
     * Registers the billing callbacks, with ON_BOARDING as the purchase type for tracking. Called
     * from onActivityCreated so the hosting activity is available; does nothing if the bean was
     * not injected.
     */
    private void initBaseSubscriptionComponent() {
        if (baseSubscriptionComponent != null) {
            baseSubscriptionComponent.initComponent(new SubscriptionManagerAdapter() {
                @Override
                public void doOnBillingClientSetupFinished() {
                }

                // Before the offer has been shown, the error is only flagged as pending in the
                // component. Afterwards the error dialog is shown and the pro button is rebound to
                // the free path.
                @Override
                public void doOnPlayServiceError(int responseCode) {
                    if (proOfferInitialized) {
                        String okButton = getResourcesForString().getString(R.string.play_service_error_popup_ok);
                        String title = getResourcesForString().getString(R.string.play_service_error_popup_title);
                        String message = getResourcesForString().getString(R.string.play_service_error_popup_message);

                        baseSubscriptionComponent.handlePlayServiceError(okButton,
                            title,
                            message);
                        setFallbackForProButton();
                    } else {
                        baseSubscriptionComponent.setPendingError(true);
                    }
                }

                @Override
                public void doOnPurchaseCancelled(boolean cancelled) {
                }

                // Both buttons of the payment success dialog continue to the story, so a completed
                // purchase always leaves the offer.
                @Override
                public void onSuccessfulPaymentDialogOkClicked() {
                    showStory();
                }

                @Override
                public void onSuccessfulPaymentDialogCancelClicked() {
                    showStory();
                }

                // The component enables and disables the offer buttons through this hook, for
                // example around the purchase flow.
                @Override
                public void setScreenEnabled(boolean enabled) {
                    setScreenEnabledOrDisabled(enabled);
                }
            }, SubscriptionTrackingHelper.PurchaseType.ON_BOARDING, getXActivity());
        }
    }

    /**
     * Replaces the base chooser with the seek bar. The animated path moves the base panel to
     * -width and scales the doc image to the chosen level icon, falling back to ic_level_0 when
     * the level is null. The direct path sets final alpha, offset and visibility at once, as used
     * after a placement test event. Both set levelChooserSeekBarVisible so back returns here.
     */
    private void navigateFromBaseLevelChooserToLevelChooserSeekBar(boolean switchWithAnimation) {
        if (isAdded()) {
            int levelDrawableId = R.drawable.ic_level_0;

            if (switchWithAnimation) {
                // Negative width moves the base chooser out to the left, the same direction as
                // every forward step.
                AnimationHelper.setBackNavigationAnimation(baseLevelChooserContainer, ANIM_TIME, -display.getWidth(), null);
                AnimationHelper.setForwardNavigationAnimation(levelChooserSeekBarContainer, ANIM_TIME, null);

                AnimationHelper.replaceImageWithScale(levelDocImage,
                    chosenLevel != null
                        ? chosenLevel.getIconResource()
                        : levelDrawableId, 150, levelDocImage.getPivotX());
                setTitleInTextSwitcher(goalAndLevelTextSwitcher,
                    getResourcesForString().getString(R.string.new_level_chooser_title),
                    getResourcesForString().getString(R.string.new_level_chooser_subTitle));
            } else {
                levelDocImage.setImageResource(chosenLevel != null ? chosenLevel.getIconResource() : levelDrawableId);
                baseLevelChooserContainer.setAlpha(0);
                baseLevelChooserContainer.setTranslationX(-display.getWidth());
                baseLevelChooserContainer.setVisibility(View.GONE);
                levelChooserSeekBarContainer.setAlpha(1);
                levelChooserSeekBarContainer.setTranslationX(0);
                levelChooserSeekBarContainer.setVisibility(View.VISIBLE);
            }

            levelChooserSeekBarVisible = true;
        }
    }

    /**
     * Reverse of the seek bar swap: the doc image returns to the base chooser picture, the seek
     * bar returns to +width and the base title is restored. Clearing the flag lets the next back
     * press return to the goal step.
     */
    private void navigateFromLevelChooserSeekBarToBaseLevelChooser() {
        if (isAdded()) {
            AnimationHelper.replaceImageWithScale(
                levelDocImage,
                R.drawable.ic_base_level_chooser,
                150,
                levelDocImage.getPivotX());
            AnimationHelper.setBackNavigationAnimation(levelChooserSeekBarContainer, ANIM_TIME, display.getWidth(), null);
            AnimationHelper.setForwardNavigationAnimation(baseLevelChooserContainer, ANIM_TIME, null);

            setTitleInTextSwitcher(goalAndLevelTextSwitcher,
                getResourcesForString().getString(R.string.base_level_chooser_title),
                getResourcesForString().getString(R.string.base_level_chooser_subTitle));

            levelChooserSeekBarVisible = false;
        }
    }

    /**
     * Reads the current user's large-skip-button flag. The method does not check whether a current
     * user exists.
     */
    private boolean needLargeSkipProOfferButton() {
        return app.getCurrentUser().isAbTestOnBoardingLargeSkipButton();
    }

    /**
     * Runs once the views are injected. It parks every later panel at +width so forward moves
     * bring them in from the right, creates the navigation stack, picks the level chooser variant
     * and sets up the text switchers. It then applies an optional entry step and binds all buttons
     * and texts, leaving the offer buttons disabled until a product arrives.
     */
    @AfterViews
    void initPartials() {
        isEnglish = app.getCurrentLocale().equals("en");
        // The display width read from here is the offset for every panel move in the class.
        display = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        simplePopupHelper = new SimplePopupHelper();

        // All panels except the welcome ones start off screen to the right.
        levelChooserHeader.setTranslationX(display.getWidth());
        goalChooserHeader.setTranslationX(display.getWidth());
        languageChooserHeader.setTranslationX(display.getWidth());
        proOfferHeader.setTranslationX(display.getWidth());
        storyHeader.setTranslationX(display.getWidth());
        startLogInButtonsContainer.setTranslationX(display.getWidth());

        levelChooserContent.setTranslationX(display.getWidth());
        languageChooserContent.setTranslationX(display.getWidth());
        goalAndLevelTextContainer.setTranslationX(display.getWidth());
        goalAndLevelAnimatedRelativeLayout.setTranslationX(display.getWidth());

        proOfferAnimatedLayout.setTranslationX(display.getWidth());
        storyAnimatedLayout.setTranslationX(display.getWidth());

        navigation = new NavigationHandler<>();

        // Back is disabled on the welcome step; it is enabled when a step is pushed.
        backButtonContainer.setEnabled(false);

        // A null classification, or any value other than "b_visitor", selects the plain seek bar
        // chooser.
        showBaseLevelChooser = visitorClassification != null && visitorClassification.equals("b_visitor");

        if (showBaseLevelChooser) {
            // In the base variant the seek bar waits off screen on the right while the base
            // chooser is shown first.
            levelChooserSeekBarContainer.setTranslationX(display.getWidth());
            baseLevelChooserContainer.setVisibility(View.VISIBLE);
        } else {
            baseLevelChooserContainer.setVisibility(View.GONE);
        }

        // Fills displayWidth and displayHeight with the display size in pixels.
        Point p = new Point();
        display.getSize(p);
        displayWidth = p.x;
        displayHeight = p.y;

        LayoutInflater inflater = LayoutInflater.from(getContext());

        // One factory serves all four switchers. The lambda reuses the same inflater, and every
        // call creates a fresh TextView.
        viewFactory = () -> createSwitcherView(inflater);

        textSwitcher.setFactory(viewFactory);

        goalAndLevelTextSwitcher.setFactory(viewFactory);
        storyTextSwitcher.setFactory(viewFactory);
        proOfferTextSwitcher.setFactory(viewFactory);
        // Only three switchers get in and out animations; proOfferTextSwitcher keeps
        // TextSwitcher's default of none.
        textSwitcher.setInAnimation(getContext(), R.anim.image_switcher_in);
        textSwitcher.setOutAnimation(getContext(), R.anim.image_switcher_out);
        goalAndLevelTextSwitcher.setInAnimation(getContext(), R.anim.image_switcher_in);
        goalAndLevelTextSwitcher.setOutAnimation(getContext(), R.anim.image_switcher_out);
        storyTextSwitcher.setInAnimation(getContext(), R.anim.image_switcher_in);
        storyTextSwitcher.setOutAnimation(getContext(), R.anim.image_switcher_out);

        // state is reset to START before the entry parameter is applied, so a jump starts from a
        // known step.
        state = State.START;
        // Every jump hides the welcome panels and delays the target panel until the activity's
        // loading overlay is gone. PRO_OFFER opens the offer, GOAL opens the level chooser, and
        // LEVEL and LANGUAGE open the language chooser.
        if (stateParam != null && stateParam != state) {

            switch (stateParam) {
                case START:
                    break;
                case PRO_OFFER:
                    startHeader.setVisibility(View.GONE);
                    startContent.setVisibility(View.GONE);
                    ((XActivity) getActivity()).hideXLoading(() -> showProOffer());
                    break;
                case GOAL:
                    startHeader.setVisibility(View.GONE);
                    startContent.setVisibility(View.GONE);
                    ((XActivity) getActivity()).hideXLoading(() -> showLevelChooser());
                    break;
                case LEVEL:
                    startHeader.setVisibility(View.GONE);
                    startContent.setVisibility(View.GONE);

                    ((XActivity) getActivity()).hideXLoading(() -> showLanguageChooser());
                    break;
                case LANGUAGE:
                    startHeader.setVisibility(View.GONE);
                    startContent.setVisibility(View.GONE);
                    ((XActivity) getActivity()).hideXLoading(() -> showLanguageChooser());
                    break;
            }
        } else {
            ((XActivity) getActivity()).hideXLoading();
            setTitleInTextSwitcher(textSwitcher,
                getResourcesForString().getString(R.string.NewStartFragment_WelcomeText_title),
                getResourcesForString().getString(R.string.NewStartFragment_WelcomeText_subTitle));
        }

        // The social buttons lead to the GDPR check before the chosen provider's login starts.
        uxFacebookLoginButton.bind(view -> onFacebookLoginClick(view));
        uxGoogleLoginButton.bind(view -> onGoogleLoginClick(view));

        registerFCM();

        // The language Next button stays disabled until a flag is tapped; onFlagClicked enables
        // it.
        languageButton.bind(getResourcesForString().getString(R.string.next), view -> onLanguageNextClick(view));
        languageButton.disableButton(true);

        careerGoalButton.bind(getResourcesForString().getString(R.string.new_goal_chooser_career),
                view -> onCareerGoalClick(view));
        languageExamGoalButton.bind(getResourcesForString().getString(R.string.new_goal_chooser_language_exam),
                view -> onLanguageExamGoalClick(view));
        travelingGoalButton.bind(getResourcesForString().getString(R.string.new_goal_chooser_traveling),
                view -> onTravelingGoalClick(view));

        // Seek bar changes call setChosenLevelWithAnimation, which updates chosenLevel and the doc
        // image.
        levelChooserView.setLevelChangeListener(this::setChosenLevelWithAnimation);

        setFooterTexts();

        // Stores the default goal so a login without a goal step still sends SKIP, and clears the
        // last visited island.
        app.getSettings().setChosenGoal(chosenGoal.getGoalValue());
        app.getSettings().clearLastVisitedIsland();

        uxFacebookLoginButton.setTitle(getResourcesForString().getString(R.string.continue_with_facebook));
        uxGoogleLoginButton.setTitle(getResourcesForString().getString(R.string.continue_with_google));

        // On notched screens the root is padded by the notch height so headers are not hidden.
        if (UiUtils.hasNotch(getActivity())) {
            int height = UiUtils.getNotchHeight(getActivity());
            root.setPadding(0, height, 0, 0);
        }
        adjustClickableTextInInformationText();
        // The offer buttons start disabled with a progress bar. setPriceForProOfferHint enables
        // them once a product price is known.
        setScreenEnabledOrDisabled(false);
        proFunctionViewPager.changeIndicatorColor(R.color.on_boarding_pro_offer_indicator_selected,
            R.color.on_boarding_pro_offer_indicator_unselected);
        levelChooserButton.setSmallDividerGap();
        levelChooserButton.setClickableHintVisibility(false);
        newStartButton.expandClickableArea();

        setNavigationCounterText();
    }

    /**
     * Takes flag size and margin from dimension resources and shrinks both when two flags plus a
     * margin exceed 19% of screen height. Example: on a 2000 px screen the limit is 380 px; 180 px
     * flags with a 30 px margin total 390, so flags become 145 px and the small margin is used. It
     * also pads the container sides by 11% of width.
     */
    protected HashMap<String, Integer> initSize() {
        HashMap<String, Integer> sizeMap = new HashMap<>();
        int flagMargin;
        int flagSize = Math.round(getResources().getDimension(R.dimen.language_flag_size));

        flagMargin = Math.round(getResources().getDimension(R.dimen.language_flag_margin_normal));
        if (((flagSize * 2) + flagMargin) > Math.round(UiUtils.getHeight(getContext()) * LANGUAGE_CONTAINER_HALF_SCALE)) {
            flagSize = Math.round(UiUtils.getHeight(getContext()) * LANGUAGE_FLAG_SCALE);
            flagMargin = (int) getResources().getDimension(R.dimen.language_flag_margin_small);
        }
        sizeMap.put(FLAG_SIZE, flagSize);
        sizeMap.put(FLAG_MARGIN, flagMargin);

        int sidePadding = Math.round(UiUtils.getWidth(getContext()) * LANGUAGE_FLAG_CONTAINER_SIDE_PADDING);
        languageSelectorContainer.setPadding(sidePadding, 0, sidePadding, 0);

        return sizeMap;
    }

    /**
     * Creates one flag per sorted language and moves the flag of the app locale to the front.
     * Flags are then added alternately to the top row (even index) and bottom row (odd index), so
     * they fill column by column. Each flag is sized from initSize.
     */
    protected void initLanguageChooser() {
        for (LanguageSelection selection : LanguageSelection.getSortedLanguages(getContext())) {
            FlagImageView flagView = new FlagImageView(getContext());
            flagView.setImageResource(selection.getDrawableId());
            flagView.setLang(selection);
            flagView.setOnClickListener(view -> onFlagViewClick(view));
            // the flag of the current app locale goes first
            if (app.getAppLocale().equals(selection.getIdentifier())) {
                flags.add(0, flagView);
                continue;
            }
            flags.add(flagView);
        }
        HashMap<String, Integer> sizeMap = initSize();
        for (int i = 0; i < flags.size(); i++) {
            // All flags except the last two get a right margin, which leaves the final column
            // flush. With 6 flags, indices 0 to 3 get the margin and 4 and 5 get 0.
            int rightMargin = i < flags.size() - 2 ? sizeMap.get(FLAG_MARGIN) : 0;
            int topMargin;
            // flags alternate between the top and the bottom row
            if (i % 2 == 0) {
                topLanguageSelector.addView(flags.get(i));
                topMargin = 0;
            } else {
                bottomLanguageSelector.addView(flags.get(i));
                // Flags in the bottom row get a top margin to separate the two rows.
                topMargin = sizeMap.get(FLAG_MARGIN);
            }
            // getLayoutParams is non-null only after addView, so sizing must follow adding. The
            // cast relies on both rows being LinearLayouts.
            flags.get(i).getLayoutParams().width = sizeMap.get(FLAG_SIZE);
            flags.get(i).getLayoutParams().height = sizeMap.get(FLAG_SIZE);
            ((LinearLayout.LayoutParams) flags.get(i).getLayoutParams()).setMargins(0, topMargin, rightMargin, 0);
        }
        languageInitialized = true;
    }

    /**
     * chosenLevel starts as ABSOLUTE_BEGINNER, so this returns true unless a null level has been
     * assigned.
     */
    public boolean isFromLevelChooser() {
        return chosenLevel != null;
    }

    @UiThread
    public void fadeViewToAlpha(View view, float alpha, int duration) {
        if (UiUtils.isAnimationEnabled(getContext()) == false) {
            view.setAlpha(alpha);
            if (alpha > 0) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.INVISIBLE);
            }
            return;
        }

        if (view.getAlpha() == alpha) {
            view.setAlpha(alpha);
            if (alpha > 0) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.INVISIBLE);
            }
            return;
        }
        // Animates from the current alpha, so a fade interrupted midway continues from where it
        // stopped.
        ObjectAnimator anim = ObjectAnimator.ofFloat(view, "alpha", view.getAlpha(), alpha);
        anim.setDuration(duration);
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // A view at alpha 0 is made visible first, otherwise the fade-in would not be
                // seen.
                isPlayingAnimation = true;
                if (view.getAlpha() == 0) {
                    view.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Checked after the animator's last frame, so a fade to 0 ends INVISIBLE; alpha is
                // then pinned to the exact target.
                if (view.getAlpha() == 0) {
                    view.setVisibility(View.INVISIBLE);
                }
                view.setAlpha(alpha);
                isPlayingAnimation = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // A cancelled fade still snaps to the target alpha and clears isPlayingAnimation,
                // so flag taps are not blocked afterwards.
                if (view.getAlpha() == 0) {
                    view.setVisibility(View.INVISIBLE);
                }
                view.setAlpha(alpha);
                isPlayingAnimation = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

        });
        anim.start();
    }

    /**
     * Builds a bold, title-sized title and an optional regular, subtitle-sized subtitle. Two
     * newlines sized by the placeholder dimension separate them as a spacer, so ("Welcome",
     * "Pick") shows as "Welcome", a gap, then "Pick". A null or blank subtitle shows only the
     * title. Fonts are loaded from assets on every call.
     */
    public void setTitleInTextSwitcher(TextSwitcher textSwitcher, String title, String subtitle) {
        Typeface boldFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Bold.ttf");
        Typeface normalFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Regular.ttf");
        SpannableString titleSpannable = new SpannableString(title);
        SpannableString constSpannable = new SpannableString("\n\n");
        SpannableString subtitleSpannable = null;

        if (subtitle != null && !subtitle.trim().isEmpty()) {
            subtitleSpannable = new SpannableString(subtitle);
        }

        titleSpannable.setSpan(new AbsoluteSizeSpan(Math.round(getResources().getDimension(R.dimen.new_start_title_size))), 0, titleSpannable.length(), 0);
        titleSpannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.ux_general_dark_text)), 0, titleSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        titleSpannable.setSpan(new CustomTypefaceSpan("", boldFont), 0, titleSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (subtitleSpannable != null) {
            subtitleSpannable.setSpan(new AbsoluteSizeSpan(Math.round(getResources().getDimension(R.dimen.new_start_subtitle_size))), 0, subtitleSpannable.length(), 0);
            subtitleSpannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.ux_general_dark_text)), 0, subtitleSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            subtitleSpannable.setSpan(new CustomTypefaceSpan("", normalFont), 0, subtitleSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            constSpannable.setSpan(new AbsoluteSizeSpan(Math.round(getResources().getDimension(R.dimen.new_start_title_placeholder))), 0, constSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            textSwitcher.setText(TextUtils.concat(titleSpannable, constSpannable, subtitleSpannable));

        } else {
            textSwitcher.setText(titleSpannable);
        }
    }

    /**
     * Renders the story page string as HTML, then applies one size, colour and regular font over
     * the whole text, so HTML styling only adds effects such as bold.
     */
    public void setTitleInStoryTextSwitcher(int key) {
        Typeface normalFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Regular.ttf");
        SpannableString subtitleSpannable = null;
        String subtitle = getResourcesForString().getString(key);

        subtitleSpannable = new SpannableString(Html.fromHtml(subtitle));
        subtitleSpannable.setSpan(new AbsoluteSizeSpan(Math.round(getResources().getDimension(R.dimen.new_start_title_size))), 0, subtitleSpannable.length(), 0);
        subtitleSpannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.ux_general_dark_text)), 0, subtitleSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        subtitleSpannable.setSpan(new CustomTypefaceSpan("", normalFont), 0, subtitleSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        storyTextSwitcher.setText(subtitleSpannable);
    }

    /**
     * Rebinds the offer button so that both its primary action and its disclaimer lead to the
     * story without pro. Used when billing fails.
     */
    private void setFallbackForProButton() {
        if (isAdded() && proOfferButton != null) {
            proOfferButton.bind(getResourcesForString().getString(R.string.next),
                view -> onStoryContinueClick(view),
                getResourcesForString().getString(R.string.on_boarding_pro_offer_button_disclaimer),
                () -> onStartWithoutProClick());
        }
    }

    /**
     * Recommendation from the base chooser path; it goes through the same recommendLevel as
     * applyRecommendedLevel.
     */
    public void onRecommendedLevelReceived(int level) {
        recommendLevel(level);
    }

    public void applyRecommendedLevel(int level) {
        recommendLevel(level);
    }

    /**
     * Primary button of the switch-to-English popup: the dialog closes and the current language is
     * kept.
     */
    public void onLevelDialogConfirmed(List<DialogItemVM> dialogItems) {
        simplePopupHelper.closeDialogs();
        continueWithSelectedLevel();
    }

    public class OnNextClickListener {

    }

    /**
     * Called by setupLanguage after the locale changes. It re-titles the visible texts from the
     * new resources, and the welcome switcher shows the chosen language name. Skipped when
     * detached.
     */
    public void localeChange() {

        if (getActivity() != null) {
            setTitleInTextSwitcher(textSwitcher,
                    getResourcesForString().getString(R.string.new_language_chooser_description_choosedLanguageText, selectedLanguage),
                    getResourcesForString().getString(R.string.socialLogin_defaultLoginText));

            newStartButton.setButtonTitle(getResourcesForString().getString(R.string.startScreen_start));
            languageButton.setTitle(getResourcesForString().getString(R.string.next));

            careerGoalButton.setTitle(getResourcesForString().getString(R.string.new_goal_chooser_career));
            languageExamGoalButton.setTitle(getResourcesForString().getString(R.string.new_goal_chooser_language_exam));
            travelingGoalButton.setTitle(getResourcesForString().getString(R.string.new_goal_chooser_traveling));

            uxFacebookLoginButton.setTitle(getResourcesForString().getString(R.string.continue_with_facebook));
            uxGoogleLoginButton.setTitle(getResourcesForString().getString(R.string.continue_with_google));

            setFooterTexts();
        }
    }

    /**
     * Result of a social login. A null or invalid user re-enables the social buttons, hides
     * loading and shows the user's error or a default one, with a retry that reruns this method
     * with the same user. A valid user stores token and user and applies settings. Classroom or
     * Nexus members fetch their student record first; others continue to the game or island.
     */
    @Override
    @UiThread
    public void notifyLoggedIn(UserDTO user) {
        if (user == null || user.isValid() == false) {
            setSocialLoginButtonsEnabled(true);

            if (getXActivity() != null) {
                getXActivity().hideXLoading();

                String errorMessage;
                if (user != null && user.getErrorMessage() != null) {
                    errorMessage = user.getErrorMessage();
                } else {
                    errorMessage = getResources().getString(R.string.loginAuthError);
                }
                getXActivity().handleError(new DialogMessage(
                        errorMessage, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {

                    @Override
                    public void onRetry() {
                        if (isAdded()) {
                            notifyLoggedIn(user);
                        }
                    }
                }));
            }
            return;
        }
        Log.d("LOGGED_IN-->", "success");
        app.setAccessToken(user.getAccessToken());
        app.setUser(user);
        setLoginSettings(user);
        if (user.isClassroomOrNexusMember()) {
            if (user.isNexusMember()) {
                // Nexus members switch the classroom service to its REST mode before the student
                // fetch.
                getXActivity().classRoomWebServerService.setRestService(true);
            }
            getStudent(user, false);
        } else {
            doAfterSuccessfulLoginWithProvider();
        }
    }

    /**
     * Stores the updated user and shows the island; the host must be a GameActivity.
     */
    @UiThread
    public void notifyTutorialUpdate(UserDTO user) {
        app.setUser(user);
        goToIsland();
    }

    /**
     * Labels appear only for a product whose discount percentage is above 0; both show the same
     * formatted percentage.
     */
    @UiThread
    protected void setDiscountLabels(BillingVM product) {
        if (isAdded() && product != null && mainDiscountLabel != null && product.getProductInfoDTO() != null && product.getProductInfoDTO().getDiscountPercentage() > 0) {
            mainDiscountLabel.bind(getResourcesForString().getString(R.string.short_discount_label, product.getProductInfoDTO().getDiscountPercentage()));
            buttonDiscountLabel.bind(getResourcesForString().getString(R.string.short_discount_label, product.getProductInfoDTO().getDiscountPercentage()));
            buttonDiscountLabel.setVisibility(View.VISIBLE);
            mainDiscountLabel.setVisibility(View.VISIBLE);
            AnimationHelper.alphaFadeInWithBlowAnimation(mainDiscountLabel, SLOW_ANIM_TIME);
        }
    }

    /**
     * Shows loading and starts the Google connection; the result comes back through
     * onActivityResult.
     */
    void googleLoginClicked() {
        Log.d("GOOGLE LOGIN", "clicked");
        getXActivity().showXLoading();
        startConnect();
    }

    /**
     * Builds the fine print from the trial flag, whole price and month period. It then enables the
     * offer buttons and shows the hint after STORY_ANIM_TIME.
     */
    @UiThread
    protected void setPriceForProOfferHint(BillingVM billingVM) {
        if (isAdded() && billingVM != null) {
            String formattedPrice = billingVM.getFormattedWholePrice();

            if (hintText != null && getContext() != null) {
                hintText.setText((FinePrintHelper.getFinePrintText(getResourcesForString(),
                    billingVM.getProductInfoDTO().hasTrialPeriod(),
                    formattedPrice,
                    billingVM.getProductInfoDTO().getMonthPeriod())));
            }
            setScreenEnabledOrDisabled(true);
            // The Handler is created on the main thread because of @UiThread, so the delayed
            // runnable runs there too.
            new Handler().postDelayed(() -> {
                showHintText();
            }, STORY_ANIM_TIME);
        }
    }

    /**
     * Trial products get the sales flow title with the monthly price; others get a fixed
     * after-trial label. Finishing the button's loading replaces the spinner with this title.
     */
    @UiThread
    protected void setProOfferCTA(BillingVM billingVM) {
        if (proOfferButton != null && billingVM != null) {
            String title = billingVM.isTrial()
                ? salesFlowManager.getProductCtaTitle(getResourcesForString(), billingVM.getFormattedMonthlyPrice())
                : getResourcesForString().getString(R.string.onboarding_sales_cta_after_trial);
            proOfferButton.getUxButton().finishButtonLoading(title);
        }
    }

    public void showHintText() {
        AnimationHelper.alphaFadeInWithBlowAnimation(hintText, STORY_ANIM_TIME);
    }

    /**
     * Shows loading, logs the key hash, then starts Facebook login; the result arrives through
     * fbManager in onActivityResult.
     */
    void facebookLoginClicked() {
        Log.d("FACEBOOK LOGIN", "clicked");
        getXActivity().showXLoading();
        showKeyHash();
        logInWithFacebook();
    }

    /**
     * Runs as the callback of levelChooserView.setSize and tightens the divider and placement
     * button margins once sizing is known.
     */
    public void adjustLevelChooserMargins() {
        if (levelChooserButton != null) {
            levelChooserButton.setDividerMargin(Math.round(getResources().getDimension(R.dimen._4sdp)));
            UiUtils.setMargin(startPlacementTestButton, null, null, null, Math.round(getResources().getDimension(R.dimen._6sdp)));
        }
    }

    /**
     * Disables the story buttons and shows progress. It then starts the onboarding lesson for
     * result with SplashActivity's request code, or asks SplashActivity to start the game. Under
     * any other host, nothing starts when there is no lesson.
     */
    protected void finishStoryAndStartGame() {
        storyButton.getUxButton().setProgressBarVisibility(true);
        storyButton.disableButtons(false, true);

        if (hasOnBoardingLesson()) {
            ContentActivity_.intent(getActivity())
                .lessonType(LessonType.ONBOARDING_LESSON)
                .id(app.getCurrentUser().getAbInfo().getOnBoardingLessonInfo().getLessonId())
                .title(app.getCurrentUser().getAbInfo().getOnBoardingLessonInfo().getLessonTitle())
                .startForResult(SplashActivity.ONBOARDING_LESSON_REQUEST_CODE);
        } else {
            if (getXActivity() instanceof SplashActivity) {
                ((SplashActivity) getXActivity()).startGame(false);
            }
        }
    }

    /**
     * The cast requires a GameActivity host.
     */
    @UiThread
    public void goToIsland() {
        ((GameActivity) getActivity()).showIsland();
    }

    /**
     * Marks the link error and returns the social buttons and loading overlay to idle; the message
     * is not shown here.
     */
    @Override
    public void handleLinkCredentialError(String errorMessage) {
        if (isAdded() && getXActivity() != null) {
            linkError = true;
            setSocialLoginButtonsEnabled(true);
            getXActivity().hideXLoading();
        }
    }

    /**
     * SplashActivity hosts start the game; GameActivity hosts show the island.
     */
    @UiThread
    void doAfterSuccessfulLoginWithProvider() {
        if (getXActivity() instanceof SplashActivity) {
            ((SplashActivity) getActivity()).startGame(false);
        } else if (getXActivity() instanceof GameActivity) {
            ((GameActivity) getXActivity()).showIsland();
        }
    }

    /**
     * User-facing strings use the application's base context resources when app is set, falling
     * back to the fragment's own resources before that.
     */
    public Resources getResourcesForString() {
        if (app == null) {
            return super.getResources();
        }

        return app.getBaseContext().getResources();
    }

    /**
     * Exposes the raw navigation stack to callers.
     */
    public NavigationHandler getStack() {
        return navigation;
    }

    /**
     * True for a non-null, non-empty option id.
     */
    public boolean optionIdIsValid(DialogItemWithCheckBoxVM dialogItem) {
        return dialogItem.getOptionId() != null && !TextUtils.isEmpty(dialogItem.getOptionId());
    }

    /**
     * Saves each checkbox item to settings by option id: system consent, or marketing consent with
     * an accept or decline event. Unknown ids are ignored. When items share an id, they are saved
     * in list order, so the last item's checked state is what remains.
     */
    private void saveGDPRvalues(DialogItemWithCheckBoxVM dialogItem) {
        if (dialogItem != null && optionIdIsValid(dialogItem)) {

            switch (dialogItem.getOptionId()) {
                case "opt_in_system":
                    app.getSettings().setUserOptionInSystem(dialogItem.isChecked());
                    break;
                case "opt_in_marketing":
                    analyticsManager.trackEvent(dialogItem.isChecked() ? AnalyticsManager.CTAEvent.ACCEPT_MARKETING : AnalyticsManager.CTAEvent.DECLINE_MARKETING);
                    app.getSettings().setUserOptionInMarketing(dialogItem.isChecked());
                    break;
            }
        }
    }

    /**
     * Runs at the end of the offer move, or directly when sales are removed. Once a product has
     * been loaded it does nothing, so repeat calls do not log in again. No user, or a user with id
     * 0, gets a tutorial login; a user with language and level gets a profile update; otherwise
     * only the product is loaded.
     */
    private void performLoginOrUpdateUser() {
        if (isAdded() && product == null) {
            if (app.getCurrentUser() == null || app.getCurrentUser().getId() == 0) {
                loginTutorialUser();
            } else if (selectedLanguage != null && chosenLevel != null) {
                updateProfile();
            } else {
                getProductInfo();
            }
        }
    }

    /**
     * Shows a story page's text. With animate set, the image fades out and showStoryImage swaps it
     * in; otherwise it is replaced at once. A null page is ignored.
     */
    private void showStoryPage(IntroPages page, boolean animate) {
        if (page != null) {
            setTitleInStoryTextSwitcher(page.getTextRes());
            if (animate) {
                AnimationHelper.alphaFadeOutWithBlowAnimation(storyImage, STORY_ANIM_TIME, () -> showStoryImage(page));
            } else {
                storyImage.setImageResource(page.getImageRes());
            }
        }
    }

    /**
     * Pushes FROM_LANGUAGE_TO_GOAL before refreshing the counter, so after start, language and
     * goal it shows 3. The language panels and textContainer leave toward -width and the goal
     * panels come in.
     */
    public void showGoalChooser() {
        state = State.GOAL;
        navigation.next(NavigationElement.FROM_LANGUAGE_TO_GOAL);
        setNavigationCounterText();
        AnimationHelper.setBackNavigationAnimation(languageChooserHeader, ANIM_TIME, -display.getWidth(), null);
        AnimationHelper.setForwardNavigationAnimation(goalChooserHeader, ANIM_TIME, null);

        AnimationHelper.setBackNavigationAnimation(languageChooserContent, ANIM_TIME, -display.getWidth(), null);
        AnimationHelper.setBackNavigationAnimation(textContainer, ANIM_TIME, -display.getWidth(), null);
        AnimationHelper.setForwardNavigationAnimation(goalAndLevelTextContainer, ANIM_TIME, null);
        AnimationHelper.setForwardNavigationAnimation(goalAndLevelAnimatedRelativeLayout, ANIM_TIME, null);
        setTitleInTextSwitcher(goalAndLevelTextSwitcher,
                getResourcesForString().getString(R.string.new_goal_chooser_title),
                getResourcesForString().getString(R.string.new_goal_chooser_subTitle));
    }

    /**
     * After skipping, the confirmation hint and the large skip button both lead to the story.
     */
    public void onProOfferConfirmed() {
        AnimationHelper.alphaFadeInWithBlowAnimation(proOfferTextSwitcher, STORY_ANIM_TIME);
        proOfferButton.setClickableHint(getResourcesForString().getString(R.string.on_boarding_pro_offer_confirmation_hint),
                () -> onConfirmationHintClick());
        largeSkipProOfferButton.bind(getResourcesForString().getString(R.string.on_boarding_pro_offer_confirmation_hint),
                view -> onStoryButtonClick(view));
    }

    /**
     * Guards against the tap arriving after the fragment is detached.
     */
    public void onConfirmationHintClick() {
        if (isAdded()) {
            showStory();
        }
    }

    /**
     * Registers with ServiceBus so onPlacementTestSuccessEvent receives events; onDestroy
     * unregisters.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ServiceBus.register(this);
    }

    /**
     * Secondary button of the switch-to-English popup.
     */
    public void onSwitchToEnglishConfirmed() {
        switchToEnglish();
    }

    /**
     * Inflates the text view without a parent, then gives it centred FrameLayout params filling
     * the switcher. It allows several lines and adds 3 sp of line spacing, converted to pixels.
     */
    public View createSwitcherView(LayoutInflater layoutInfalter) {
        TextView view = (AppCompatTextView) layoutInfalter.inflate(R.layout.view_login_text_switcher, null);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        view.setSingleLine(false);
        view.setLayoutParams(params);
        view.setLineSpacing(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 3, getResources().getDisplayMetrics()), 1.0f);

        return view;
    }

    public void sendEmail() {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        // Builds a mailto URI from the support address resource and lets the user pick a mail app.
        emailIntent.setData(Uri.parse("mailto: " + getResourcesForString().getString(R.string.mailAdress)));
        startActivity(Intent.createChooser(emailIntent, getResourcesForString().getString(R.string.Send_Email)));
    }

    public void onFlagViewClick(View view) {
        onFlagClicked((FlagImageView) view);
    }

    /**
     * Tracking and enabling Next happen even during a running fade; only the selection change
     * waits for isPlayingAnimation to clear.
     */
    public void onFlagClicked(FlagImageView flagView) {
        trackCta(flagView.getLang());
        languageButton.enableButton();
        if (!isPlayingAnimation) {
            setSelected(flagView.getLang());
        }
    }

    /**
     * Called once the old story image has faded out, so the new image fades in without overlap.
     */
    public void showStoryImage(IntroPages page) {
        storyImage.setImageResource(page.getImageRes());
        AnimationHelper.alphaFadeInWithBlowAnimation(storyImage, STORY_ANIM_TIME);
    }

    /**
     * Stores the level and updates the doc image, animated or not as the caller asks.
     */
    public void setChosenLevelWithAnimation(Level level, boolean useAnimation) {
        chosenLevel = level;

        if (useAnimation) {
            AnimationHelper.imageChangeAnimationWithScale(levelDocImage, chosenLevel.getIconResource(), STORY_ANIM_TIME);
        } else {
            levelDocImage.setImageDrawable(getResources().getDrawable(chosenLevel.getIconResource()));
        }
    }

    /**
     * Pro users, and the invitation flow without sales, go straight to the story. Otherwise the
     * product is stored and the CTA, price hint and discount labels are filled. A null product, or
     * a detached fragment, leaves the offer as it is.
     */
    public void onProductLoaded(BillingVM billingVM) {
        if (isAdded() && billingVM != null) {
            if ((app.getCurrentUser() != null &&
                app.getCurrentUser().getState().getPayment().isProStatus()) ||
                hasToRemoveOnboardingSales()) {
                showStory();
            } else {
                product = billingVM;

                setProOfferCTA(product);
                setPriceForProOfferHint(product);
                setDiscountLabels(product);
            }
        }
    }

    /**
     * Each flag matching the language fades to full opacity, pulses and applies its language; all
     * others dim to 0.3.
     */
    public void setSelected(LanguageSelection id) {

        selectedId = id;
        for (FlagImageView flagImageView : flags) {
            if (id == flagImageView.getLang()) {
                fadeViewToAlpha(flagImageView, 1f, ANIM_TIME);
                Animation pulse = AnimationUtils.loadAnimation(getContext(), R.anim.pulse_once);
                flagImageView.startAnimation(pulse);
                setupLanguage(id);
            } else {
                fadeViewToAlpha(flagImageView, 0.3f, ANIM_TIME);
            }
        }
    }

    /**
     * Shows the same Play services error dialog as the billing callback and rebinds the offer
     * button to the free path.
     */
    public void onProductLoadError(String message) {
        if (baseSubscriptionComponent != null) {
            String okButton = getResourcesForString().getString(R.string.play_service_error_popup_ok);
            String title = getResourcesForString().getString(R.string.play_service_error_popup_title);
            String errorMessage = getResourcesForString().getString(R.string.play_service_error_popup_message);

            baseSubscriptionComponent.handlePlayServiceError(okButton,
                title,
                errorMessage);
            setFallbackForProButton();
        }
    }

    /**
     * Disclaimer action of the offer button: shows the confirmation screen and logs the skip.
     */
    public void onProOfferSkipped() {
        showProOfferConfirmationScreen();
        analyticsManager.trackEvent(AnalyticsManager.CTAEvent.ONBOARDING_SALES_SKIP);
    }

    /**
     * Close action of the cannot-find-language dialog.
     */
    public void onDialogsClosed(List<DialogItemVM> dialogItems) {
        simplePopupHelper.closeDialogs();
    }

    /**
     * Entered from the welcome step or from an entry jump. A non-empty stack is first unwound with
     * backFromSocialProvidersToStart. It then pushes FROM_START_TO_LANGUAGE, enables back, builds
     * the flags once and moves the welcome panels toward -width. A previously chosen language is
     * selected again, which also sets the title.
     */
    public void showLanguageChooser() {
        if (navigation != null && navigation.size() > 0) {
            backFromSocialProvidersToStart();
            setSocialLoginButtonsEnabled(true);
        }

        state = State.LANGUAGE;
        if (navigation != null) {
            navigation.next(NavigationElement.FROM_START_TO_LANGUAGE);
        }

        if (backArrow != null) {
            backArrow.setVisibility(View.VISIBLE);
        }
        if (backButtonContainer != null) {
            backButtonContainer.setEnabled(true);
        }
        if (navigationCounter != null) {
            setNavigationCounterText();
        }

        if (languageInitialized == false && languageSelectorContainer != null) {
            initLanguageChooser();
        }

        // The move runs only when all four panels are injected, because the method may run from a
        // delayed callback.
        if (startHeader != null && languageChooserHeader != null && startContent != null && languageChooserContent != null) {
            AnimationHelper.setBackNavigationAnimation(startHeader, ANIM_TIME, -display.getWidth(), new NavigationHandler.Executor() {
                @Override
                public void onEnd() {
                    super.onEnd();
                    if (startHeader != null) {
                        startHeader.setTranslationX(-display.getWidth());
                    }
                }
            });
            AnimationHelper.setForwardNavigationAnimation(languageChooserHeader, ANIM_TIME, null);
            AnimationHelper.setBackNavigationAnimation(startContent, ANIM_TIME, -display.getWidth(), new NavigationHandler.Executor() {
                @Override
                public void onEnd() {
                    super.onEnd();
                    if (startContent != null) {
                        startContent.setTranslationX(-display.getWidth());
                    }
                }
            });
            AnimationHelper.setForwardNavigationAnimation(languageChooserContent, ANIM_TIME, new NavigationHandler.Executor() {
                @Override
                public void onEnd() {
                    super.onEnd();
                    // Starts the floating bubble only if animations are on and none is attached,
                    // so coming back does not restart it.
                    if (bubble != null && isAdded() && UiUtils.isAnimationEnabled(getContext()) && bubble.getAnimation() == null) {
                        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_floating);
                        bubble.startAnimation(animation);
                    }
                }
            });
        }

        if (textSwitcher != null) {

            if (selectedId != null) {
                setSelected(selectedId);
            } else {
                setTitleInTextSwitcher(textSwitcher,
                    getResourcesForString().getString(R.string.new_language_chooser_title),
                    getResourcesForString().getString(R.string.new_language_chooser_subTitle));
            }
        }
    }

    /**
     * Measures the level button's on-screen Y and the animated layout height so levelChooserView
     * can size itself; its callback adjusts the margins. The base variant shows its own title and
     * doc image, otherwise the seek bar title.
     */
    public void showLevelChooser() {
        state = State.LEVEL;
        navigation.next(NavigationElement.FROM_GOAL_TO_LEVEL);
        setNavigationCounterText();
        int[] pos = new int[2];
        // getLocationOnScreen fills [x, y]; pos[1] is the vertical position passed on.
        levelChooserButton.getLocationOnScreen(pos);
        levelChooserView.setSize(goalAndLevelAnimatedRelativeLayout.getHeight(), pos[1], () -> adjustLevelChooserMargins());

        AnimationHelper.setBackNavigationAnimation(goalChooserHeader, ANIM_TIME, -display.getWidth(), null);
        AnimationHelper.setForwardNavigationAnimation(levelChooserHeader, ANIM_TIME, null);

        AnimationHelper.setBackNavigationAnimation(goalChooserContent, ANIM_TIME, -display.getWidth(), null);
        AnimationHelper.setForwardNavigationAnimation(levelChooserContent, ANIM_TIME, null);

        if (showBaseLevelChooser) {
            setTitleInTextSwitcher(goalAndLevelTextSwitcher,
                getResourcesForString().getString(R.string.base_level_chooser_title),
                getResourcesForString().getString(R.string.base_level_chooser_subTitle));
            levelDocImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_base_level_chooser));
        } else {
            setTitleInTextSwitcher(goalAndLevelTextSwitcher,
                getResourcesForString().getString(R.string.new_level_chooser_title),
                getResourcesForString().getString(R.string.new_level_chooser_subTitle));
        }
    }

    /**
     * Runs only while attached. It shows the end counter text, disables resume in SplashActivity
     * until showStory, hides back and disables back navigation, and marks the offer as shown so
     * billing errors appear at once. It fills the info texts, sizes the containers and moves the
     * level panels out. When the offer finishes moving in, login or profile update starts.
     */
    public void showProOffer() {
        if (isAdded() && navigationCounter != null) {
            state = State.PRO_OFFER;
            navigation.next(NavigationElement.FROM_LEVEL_TO_PRO_OFFER);
            navigationCounter.setText(getResources().getString(R.string.New_Start_Navigation_Counter_End));

            if (getXActivity() instanceof SplashActivity) {
                ((SplashActivity) getXActivity()).setResumeEnabled(false);
            }

            if (backArrow != null) {
                backArrow.setVisibility(View.GONE);
                backButtonContainer.setEnabled(false);
            }

            // Stored false here and true in showStory; onStop reads it to decide on the
            // notification.
            app.getSettings().setOnBoardingProOfferShown(false);
            backNavigationEnabled = false;
            proOfferInitialized = true;

            informationTitle.setText(getResourcesForString().getString(R.string.on_boarding_pro_offer_info_title));
            informationText.setText(getResourcesForString().getString(R.string.on_boarding_pro_offer_info_text));
            adjustClickableTextInInformationText();
            informationTopTitle.setText(getResourcesForString().getString(R.string.on_boarding_pro_offer_top_info_title));
            informationTopText.setText(getResourcesForString().getString(R.string.on_boarding_pro_offer_top_info_text));
            setProOfferContainersSize();

            AnimationHelper.setBackNavigationAnimation(levelChooserHeader, ANIM_TIME, -display.getWidth(), null);
            AnimationHelper.setBackNavigationAnimation(levelChooserContent, ANIM_TIME, -display.getWidth(), null);
            AnimationHelper.setBackNavigationAnimation(goalAndLevelTextContainer, ANIM_TIME, -display.getWidth(), null);
            AnimationHelper.setForwardNavigationAnimation(proOfferHeader, ANIM_TIME, null);
            AnimationHelper.setForwardNavigationAnimation(proOfferAnimatedLayout, ANIM_TIME, new NavigationHandler.Executor() {
                @Override
                public void onEnd() {
                    performLoginOrUpdateUser();
                }
            });
        }
    }

    /**
     * Waits for the next global layout so the container is measured before the heights are set.
     * The listener removes itself first, so it runs once. With a 2000 px tall screen the pager
     * gets 500 px and the button area 680 px.
     */
    private void setProOfferContainersSize() {
        if (isAdded()) {
            proPagerContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (proPagerContainer != null) {
                        proPagerContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        proPagerContainer.getLayoutParams().height = Math.round(UiUtils.getHeight(getActivity()) * PRO_OFFER_CONTAINER_RATIO);
                        proOfferButtonContainer.getLayoutParams().height = Math.round(UiUtils.getHeight(getActivity()) * PRO_OFFER_BUTTON_CONTAINER_RATIO);
                        proPagerContainer.requestLayout();
                    }
                }
            });
        }
    }

    /**
     * Handles two layout flags. A large skip button adds divider text, hides the hint, attaches
     * the offer button to the container's top and shows the skip button disabled. A bigger CTA
     * widens the container to 92% of its constraint and shows a close button leading to the free
     * path. In every case the progress bar hides and the container fades in.
     */
    private void setSkipProOfferButtonSize() {
        if (needLargeSkipProOfferButton()) {
            proOfferButton.setDividerText(getResourcesForString().getString(R.string.button_with_choice_divider_text));
            proOfferButton.setClickableHintVisibility(false);
            proOfferButton.setDividerMargin(Math.round(getResources().getDimension(R.dimen.ux_main_button_divider_gap_small)));
            UiUtils.setMargin(proOfferButton.getUxButton(), null, null, null, 0);

            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(proOfferButtonContainer);
            // Anchoring the offer button's top to the parent moves it up to make room for the
            // large skip button.
            constraintSet.connect(R.id.proOfferButton, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
            constraintSet.applyTo(proOfferButtonContainer);

            // The large skip button stays disabled until setProOfferButtonEnabled(true) enables
            // it.
            largeSkipProOfferButton.disableButton(true);
            largeSkipProOfferButton.setVisibility(View.VISIBLE);
        }

        boolean hasBiggerCTA = app.getCurrentUser() != null &&
            app.getCurrentUser().getAbInfo() != null &&
            app.getCurrentUser().getAbInfo().hasBiggerOnboardingSubscriptionCTA();
        if (hasBiggerCTA) {
            try {
                // The cast fails if the container is not inside a ConstraintLayout; the exception
                // is only printed, and the rest still runs.
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) proOfferButtonContainer.getLayoutParams();
                layoutParams.matchConstraintPercentWidth = 0.92f;
                proOfferButtonContainer.requestLayout();
            } catch (Exception e) { e.printStackTrace(); }
            proOfferButton.setClickableHintVisibility(false);
            buttonDiscountLabel.setTranslationX(getResources().getDimension(R.dimen._minus10sdp));
            proOfferCloseButton.setVisibility(View.VISIBLE);
            proOfferCloseButton.setOnClickListener(view -> onContinueWithFreeClick(view));
        }

        proOfferProgressBar.setVisibility(View.GONE);
        AnimationHelper.alphaFadeInAnimation(proOfferButtonContainer);
    }

    /**
     * Binds every button title and click target for all steps. It runs at setup and again from
     * localeChange, so titles follow a newly chosen language. The base chooser bindings happen
     * only in that variant.
     */
    protected void setFooterTexts() {
        newStartButton.bind(getResourcesForString().getString(R.string.startScreen_start),
                view -> onLetsGoClick(view),
                getResourcesForString().getString(R.string.StartScreen_signIn),
                () -> onRegisteredUserTextClick());
        newStartButton.setHintTitle(getResourcesForString().getString(R.string.StartScreen_already_registrated));
        newStartButton.setDividerText(getResourcesForString().getString(R.string.button_with_choice_divider_text));
        levelChooserButton.bind(getResourcesForString().getString(R.string.next), view -> onLevelChooserNextClick(view),
                null, null);
        startPlacementTestButton.bind(getResourcesForString().getString(R.string.placement_test_hint),
                view -> onPlacementTestClick(view));
        // The title is left null here; setProOfferCTA fills it once the product price is known.
        proOfferButton.bind(null, view -> onStartTrialClick(view),
            getResourcesForString().getString(R.string.on_boarding_pro_offer_button_disclaimer),
            () -> onProOfferSkipped());
        largeSkipProOfferButton.bind(getResourcesForString().getString(R.string.on_boarding_pro_offer_button_disclaimer),
                view -> onProOfferSkipClick(view));
        levelChooserButton.setDividerText(getResourcesForString().getString(R.string.button_with_choice_divider_text));
        levelChooserView.setLevelTitleAndDescription(chosenLevel);
        storyButton.bind(getResourcesForString().getString(R.string.next), view -> onStartIntroClick(view),
                getResourcesForString().getString(R.string.skip_intro), () -> onSkipIntro());

        if (showBaseLevelChooser) {
            startWithBasicLevelButton.bind(getResourcesForString().getString(R.string.base_level_chooser_start_with_base_level),
                view -> onStartBasicClick(view));
            placementTestOnBaseLevelChooser.bind(getResourcesForString().getString(R.string.placement_test_hint),
                view -> onBasePlacementTestClick(view));
            startWithBasicLevelDividerText.setText(getResourcesForString().getString(R.string.button_with_choice_divider_text));
            hasExperienceLabel.setText(getResourcesForString().getString(R.string.base_level_chooser_has_experience_label));
            adjustClickableText(chooseLevelManualLabel, getResourcesForString().getString(R.string.base_level_chooser_choose_level_manual),
                new ClickableStringCallback() {
                    @Override
                    public void execute() {
                        onSetLevelClick();
                    }
                });
        }

        adjustClickableText(languageChooserFooterText, getResourcesForString().getString(R.string.Cant_Find_Language_Dialog_Hint),
            new ClickableStringCallback() {
                @Override
                public void execute() {
                    showLanguageHelpDialog(StartFragment.this);
                }
            });
        adjustClickableText(goalChooserFooterText, getResourcesForString().getString(R.string.new_goal_chooser_skip),
                new ClickableStringCallback() {
            @Override
            public void execute() {
                onSkipGoalClick();
            }
        });
    }

    /**
     * Makes the whole text one underlined link; a null callback makes the tap do nothing.
     */
    protected void adjustClickableText(TextView textView, String text, ClickableStringCallback callback) {
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                if (callback != null) {
                    callback.execute();
                }
            }

            @Override
            public void updateDrawState(TextPaint paint) {
                paint.setUnderlineText(true);
            }
        }, 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannable);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setHighlightColor(Color.TRANSPARENT);
    }

    /**
     * Start-at-basic path: forces ABSOLUTE_BEGINNER, then continues as if that level had been
     * chosen on the seek bar.
     */
    private void selectBaseLevelAsDefault() {
        if (isAdded()) {
            chosenLevel = Level.ABSOLUTE_BEGINNER;
            continueWithSelectedLevel();
        }
    }

    /**
     * Stops the pager and picks trial or after-trial texts depending on whether the product is a
     * valid trial. It swaps the doc image, then fades the pager out and calls onProOfferConfirmed.
     */
    private void showProOfferConfirmationScreen() {
        if (isAdded()) {
            proFunctionViewPager.stopAutoSwipe();
            String title = getResourcesForString().getString(R.string.on_boarding_pro_offer_confirmation_title_after_trial);
            String text = getResourcesForString().getString(R.string.on_boarding_pro_offer_confirmation_text_after_trial);

            if (product != null && product.isValid() && product.isTrial()) {
                title = getResourcesForString().getString(R.string.on_boarding_pro_offer_confirmation_title_trial);
                text = getResourcesForString().getString(R.string.on_boarding_pro_offer_confirmation_text_trial);
            }
            setTitleInTextSwitcher(proOfferTextSwitcher, title, text);

            Bitmap docImage = BitmapFactory.decodeResource(getResources(), R.drawable.ux_doki_crowned_suprised);
            AnimationHelper.pushReplace(proOfferDocImage, docImage).start();

            AnimationHelper.alphaFadeOutWithBlowAnimation(proFunctionViewPager, STORY_ANIM_TIME, () -> onProOfferConfirmed());
        }
    }

    /**
     * Enabled means reset to the normal state; disabled keeps the button appearance but blocks
     * taps, as used while a login or consent dialog is pending.
     */
    public void setSocialLoginButtonsEnabled(boolean enabled) {
        if (uxFacebookLoginButton != null && uxGoogleLoginButton != null) {
            if (enabled) {
                uxFacebookLoginButton.resetButton();
                uxGoogleLoginButton.resetButton();
            } else {
                uxFacebookLoginButton.disableButton(false);
                uxGoogleLoginButton.disableButton(false);
            }
        }
    }

    /**
     * Stores and tracks the goal, then advances; from the GOAL state nextPartial opens the level
     * chooser.
     */
    void setGoal(Goal goal) {
        chosenGoal = goal;
        app.getSettings().setChosenGoal(chosenGoal.getGoalValue());
        analyticsManager.trackEvent(AnalyticsManager.CTAEvent.GOAL_SELECT.setLabel(goal.name()));
        nextPartial();
    }

    /**
     * Advances from the current state: START to language, LANGUAGE to goal, GOAL to level. Any
     * other state only hides loading.
     */
    private void nextPartial() {
        getXActivity().hideXLoading();
        if (state.equals(State.START)) {
            showLanguageChooser();
        } else if (state.equals(State.LANGUAGE)) {
            showGoalChooser();
        } else if (state.equals(State.GOAL)) {
            showLevelChooser();
        }
    }

    /**
     * The subscription component needs the activity, so it is set up here rather than in onCreate.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initBaseSubscriptionComponent();
    }

    /**
     * Shows loading for the whole method and hides it at the end. Google resolution success
     * reconnects an idle client; a Google sign-in result is passed on. A successful placement test
     * logs and applies the level after a delay; other placement results may show an error and
     * re-enable the level screen. Other cancelled results show a login error, and remaining
     * Facebook codes are forwarded.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        getXActivity().showXLoading();

        if (requestCode == getGoogleRequestCodeResolveErr() && resultCode == Activity.RESULT_OK) {
            try {
                // connect is skipped when a connection is already in progress or made;
                // IllegalStateException from the client is only printed.
                if (!mGoogleApiClient.isConnecting() && !mGoogleApiClient.isConnected()) {
                    mGoogleApiClient.connect();
                }

            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        } else if (requestCode == getGoogleLoginRequestCode()) {
            handleSignInResult(Auth.GoogleSignInApi.getSignInResultFromIntent(data));
        } else if (requestCode == PLACEMENT_TEST_REQUEST) {
            if (analyticsManager != null && resultCode == Activity.RESULT_OK) {
                analyticsManager.trackEvent(AnalyticsManager.CTAEvent.PLACEMENT_TEST_END);
                int recommendedLevel = data.getIntExtra(RECOMMENDED_LEVEL, 0);
                // The base chooser variant waits SLOW_ANIM_TIME (600 ms), otherwise ANIM_TIME (300
                // ms), before applying the level.
                if (showBaseLevelChooser) {
                    RunTask.statTask(SLOW_ANIM_TIME, () -> onRecommendedLevelReceived(recommendedLevel));
                } else {
                    RunTask.statTask(ANIM_TIME, () -> applyRecommendedLevel(recommendedLevel));
                }
            } else {
                // data may be null when the test activity ended without a result intent, so no
                // error is assumed then.
                boolean hasServerError = data != null ? data.getBooleanExtra(PLACEMENT_TEST_SERVER_ERROR, false) : false;
                if (hasServerError) {
                    String errorMessage = getString(R.string.placement_test_error);
                    getXActivity().handleError(new DialogMessage(
                            errorMessage,
                            DialogMessage.DialogType.ERROR,
                            new DialogErrorMessageAdapter() {
                                @Override
                                public void onRetry() {
                                    if (isAdded()) {
                                        getPlacementTest();
                                    }
                                }
                            }));
                }
                enableLevelChooserScreen();
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            String errorMessage = getResources().getString(R.string.loginAuthError);
            getXActivity().handleError(new DialogMessage(
                    errorMessage, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter()));
            setSocialLoginButtonsEnabled(true);

            if (getXActivity() != null) {
                // Loading is hidden again 200 ms later, on top of the hide at the end of the
                // method.
                RunTask.statTask(200, () -> hideLoading());
            }
        } else if (FacebookSdk.isFacebookRequestCode(requestCode)) {
            if (fbManager != null) {
                fbManager.onActivityResult(requestCode, resultCode, data);
            }
        }

        getXActivity().hideXLoading();
    }

    public void hideLoading() {
        getXActivity().hideXLoading();
    }

    /**
     * Reverses registratedUserTextIsClicked. The sign-in buttons return to +width and the start
     * button comes back; the stack is popped before the counter refreshes.
     */
    protected void backFromSocialProvidersToStart() {
        backArrow.setVisibility(View.GONE);
        backButtonContainer.setEnabled(false);
        AnimationHelper.setBackNavigationAnimation(startLogInButtonsContainer, ANIM_TIME, display.getWidth(), null);
        AnimationHelper.setForwardNavigationAnimation(startButtonContainer, ANIM_TIME, null);
        setTitleInTextSwitcher(textSwitcher,
            getResourcesForString().getString(R.string.NewStartFragment_WelcomeText_title),
            getResourcesForString().getString(R.string.NewStartFragment_WelcomeText_subTitle));

        navigation.back();
        setNavigationCounterText();
    }

    /**
     * The header back button goes through onBackPressed, so it follows the same stack and flag
     * rules.
     */
    @Click(2131427552)
    public void backButtonIsClicked() {
        onBackPressed();
    }

    /**
     * Moves the sign-in buttons out to the right and the start button back, and restores the
     * welcome title. Unlike backFromSocialProvidersToStart, it leaves the navigation stack and
     * back arrow unchanged.
     */
    @Click(2131428762)
    void newStartBackButtonIsClicked() {
        startLogInButtonsContainer.setVisibility(View.VISIBLE);
        startLogInButtonsContainer.animate().translationX(display.getWidth()).setDuration(ANIM_TIME)
                .setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });
        startButtonContainer.setVisibility(View.VISIBLE);
        startButtonContainer.animate().translationX(0).alpha(1f).setDuration(ANIM_TIME)
                .setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });
        setTitleInTextSwitcher(textSwitcher,
                getResources().getString(R.string.NewStartFragment_WelcomeText_title),
                getResources().getString(R.string.NewStartFragment_WelcomeText_subTitle));
    }

    /**
     * With back enabled, the seek bar in the base variant first returns to the base chooser;
     * otherwise the top stack element picks the reverse move and the matching earlier state. With
     * back disabled, the story goes back one page if it exists.
     */
    public void onBackPressed() {
        if (backNavigationEnabled) {

            if (showBaseLevelChooser && levelChooserSeekBarVisible) {
                navigateFromLevelChooserSeekBarToBaseLevelChooser();
                return;
            }

            // Elements without a case, such as FROM_LEVEL_TO_PRO_OFFER, make the back press do
            // nothing.
            switch (navigation.getCurrent()) {
                case FROM_START_TO_SOCIAL:
                    backFromSocialProvidersToStart();
                    state = State.START;
                    break;
                case FROM_START_TO_LANGUAGE:
                    backFromLanguageToStart();
                    state = State.START;
                    break;
                case FROM_LANGUAGE_TO_GOAL:
                    backFromGoalToLanguage();
                    state = State.LANGUAGE;
                    break;
                case FROM_GOAL_TO_LEVEL:
                    backFromLevelToGoal();
                    state = State.GOAL;
                    break;
                default:
                    break;
            }
        } else {
            if (introNavigation != null) {
                introNavigation.removePreviousPage();
            }
        }
    }

    /**
     * Hides the activity's loading overlay whenever the screen returns, for example after the
     * placement test or a web view.
     */
    @Override
    public void onResume() {
        super.onResume();
        isVisible = true;
        ((XActivity) getActivity()).hideXLoading();
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;
    }

    /**
     * The dialog lists an email address link that opens a mail chooser, with an inline flag image
     * in the message. Next and close both end in onDialogsClosed.
     */
    private void showCantFindLanguageDialog() {
        uXDialogManager = new UXDialogManager.Builder()
                .setTitle(getResourcesForString().getString(R.string.Cant_Find_Language_Dialog_Title))
                .setTitleBottomPadding(Math.round(getResources().getDimension(R.dimen.Can_not_find_language_popUp_titleBottomPadding)))
                .setMessage(getResourcesForString().getString(R.string.Cant_Find_Language_Dialog_Message))
                .setNextButtonText(getResourcesForString().getString(R.string.Cant_Find_Language_Dialog_Next_Button))
                .setNextButtonTopMargin(Math.round(getResources().getDimension(R.dimen.Can_not_find_language_popUp_nextButtonTopMargin)))
                .setImageSpanDelegate(new ImageSpanDelegate(getContext().getResources()
                            .getString(R.string.Cant_Find_Language_Dialog_Flag_Key),
                        R.drawable.ux_login_flag_en, R.dimen.level_jump_popup_span_icon_size))
                .setClickableTextDelegate(new ClickableTextDelegate(getContext().getResources()
                            .getString(R.string.mailAdress), new ClickableStringCallback() {
                    @Override
                    public void execute() {
                        sendEmail();
                    }
                }))
                .setNextButtonListener(dialogItems -> onDialogsClosed(dialogItems))
                .showCloseButton()
                .build();
        simplePopupHelper.showUXDialog(getActivity(), uXDialogManager, true);
    }

    /**
     * Shows three instruction rows. Next disables the level screen and fetches the placement test.
     */
    private void showPlacementTestDialog() {
        uXDialogManager = new UXDialogManager.Builder()
                .setTitle(getResourcesForString().getString(R.string.placement_test_dialog_title))
                .setNextButtonText(getResourcesForString().getString(R.string.placement_test_dialog_button))
                .setTitleBottomPadding(Math.round(getResources().getDimension(R.dimen.Placement_test_popUp_titleBottomPadding)))
                .addDialogItem(new UxDialogItemWithIconVM(DialogItemVM.DialogItemType.ITEM_WITH_ICON,
                        getResourcesForString().getString(R.string.placement_test_description_instruction),
                        R.drawable.placement_test_target_icon))
                .addDialogItem(new UxDialogItemWithIconVM(DialogItemVM.DialogItemType.ITEM_WITH_ICON,
                        getResourcesForString().getString(R.string.placement_test_level_instruction),
                        R.drawable.placement_test_level_icon))
                .addDialogItem(new UxDialogItemWithIconVM(DialogItemVM.DialogItemType.ITEM_WITH_ICON,
                        getResourcesForString().getString(R.string.placement_test_time_instruction),
                        R.drawable.placement_test_timer_icon))
                .setNextButtonListener(dialogItems -> onPlacementTestDialogNextClicked(dialogItems))
                .setNextButtonTopMargin(Math.round(getResources().getDimension(R.dimen.Placement_test_popUp_nextButtonTopMargin)))
                .showCloseButton()
                .build();
        simplePopupHelper.showUXDialog(getActivity(), uXDialogManager, true);
    }

    /**
     * The level screen stays disabled until the test returns a result or the fetch fails.
     */
    public void onPlacementTestDialogNextClicked(List<DialogItemVM> dialogItems) {
        disableLevelChooserScreen();
        getPlacementTest();
        analyticsManager.trackEvent(AnalyticsManager.CTAEvent.PLACEMENT_TEST_START);
    }

    /**
     * The primary button keeps the current language and continues. The secondary (cancel) button
     * switches to English and then continues.
     */
    private void showSwitchToEnglishLanguagePopup() {
        uXDialogManager = new UXDialogManager.Builder()
                .setTitle(getResourcesForString().getString(R.string.switch_to_english_popup_title))
                .setMessage(getResourcesForString().getString(R.string.switch_to_english_popup_message))
                .setNextButtonText(getResourcesForString().getString(R.string.switch_to_english_popup_button))
                .setNextButtonListener(dialogItems -> onLevelDialogConfirmed(dialogItems))
                .setCancelButtonText(getResourcesForString().getString(R.string.switch_to_english_popup_secondary_button))
                .setCancelCallback(() -> onSwitchToEnglishConfirmed())
                .build();
        simplePopupHelper.showUXDialog(getActivity(), uXDialogManager, false);
    }

    /**
     * Looks for the flag whose identifier is "en". If found, it is tracked and selected, which
     * also changes the locale. In either case the flow continues with the chosen level.
     */
    private void switchToEnglish() {
        LanguageSelection english = null;
        for (FlagImageView flagView : flags) {
            if (flagView.getLang().getIdentifier().equals("en")) {
                english = flagView.getLang();
            }
        }
        if (english != null) {
            trackCta(english);
            setSelected(english);
        }
        continueWithSelectedLevel();
    }

    /**
     * Logs the language with its identifier as label and sets selectedLanguage to the localized
     * name. Languages without a case leave selectedLanguage unchanged.
     */
    private void trackCta(LanguageSelection selection) {
        analyticsManager.trackEvent(AnalyticsManager.CTAEvent.LANGUAGE.setLabel(selection.getIdentifier()));
        switch (selection) {
            case EN:
                selectedLanguage = getString(R.string.gameHudItem_LANG_EN);
                break;
            case DE:
                selectedLanguage = getString(R.string.gameHudItem_LANG_DE);
                break;
            case FR:
                selectedLanguage = getString(R.string.gameHudItem_LANG_FR);
                break;
            case HI:
                selectedLanguage = getString(R.string.gameHudItem_LANG_HI);
                break;
            case HU:
                selectedLanguage = getString(R.string.gameHudItem_LANG_HU);
                break;
            case JA:
                selectedLanguage = getString(R.string.gameHudItem_LANG_JA);
                break;
            case KO:
                selectedLanguage = getString(R.string.gameHudItem_LANG_KO);
                break;
            case PT:
                selectedLanguage = getString(R.string.gameHudItem_LANG_PT);
                break;
            case IT:
                selectedLanguage = getString(R.string.gameHudItem_LANG_IT);
                break;
            case TK:
                selectedLanguage = getString(R.string.gameHudItem_LANG_TK);
                break;
            case RU:
                selectedLanguage = getString(R.string.gameHudItem_LANG_RU);
                break;
            case AE:
                selectedLanguage = getString(R.string.gameHudItem_LANG_AR);
                break;
            case MX:
                selectedLanguage = getString(R.string.gameHudItem_LANG_ES);
                break;
            case ID:
                selectedLanguage = getString(R.string.gameHudItem_LANG_ID);
                break;
            case VN:
                selectedLanguage = getString(R.string.gameHudItem_LANG_VI);
                break;
            case PL:
                selectedLanguage = getString(R.string.gameHudItem_LANG_PL);
                break;
            case RO:
                selectedLanguage = getString(R.string.gameHudItem_LANG_RO);
                break;
            default:
                break;
        }
    }

    /**
     * Changes the app locale, refreshes texts through localeChange and swaps the bubble picture,
     * animated only when system animations are on.
     */
    public void setupLanguage(LanguageSelection selectedId) {
        app.changeLocale(selectedId.getIdentifier());
        localeChange();
        if (UiUtils.isAnimationEnabled(getContext())) {
            AnimationHelper.replaceImageWithScale(bubble, selectedId.getImageDrawableId(), ANIM_TIME, 0);
        } else {
            if (bubble != null) {
                bubble.setImageResource(selectedId.getImageDrawableId());
            }
        }
    }

    /**
     * Used while the placement test is loading. It blocks every level button, the seek bar and
     * back navigation, but only when the main views exist.
     */
    protected void disableLevelChooserScreen() {
        if (levelChooserButton != null && backButtonContainer != null && levelChooserView != null) {
            levelChooserButton.disableButtons(false, true);
            startPlacementTestButton.disableButton(true);
            backButtonContainer.setEnabled(false);
            backNavigationEnabled = false;
            levelChooserView.setSeekBarEEnabled(false);
            startWithBasicLevelButton.disableButton(false);
            placementTestOnBaseLevelChooser.disableButton(true);
        }
    }

    /**
     * Undo of disableLevelChooserScreen, which also turns back navigation on again.
     */
    protected void enableLevelChooserScreen() {
        if (levelChooserButton != null && backButtonContainer != null && levelChooserView != null) {
            levelChooserButton.enableButtons();
            startPlacementTestButton.enableButton();
            backButtonContainer.setEnabled(true);
            backNavigationEnabled = true;
            levelChooserView.setSeekBarEEnabled(true);
            startWithBasicLevelButton.enableButton();
            placementTestOnBaseLevelChooser.enableButton();
        }
    }

    /**
     * Runs on every stop, before super.onStop, so leaving for the placement test or a web view
     * also updates the notification.
     */
    @Override
    public void onStop() {
        // Clear the onboarding notification once a registered user has seen the pro offer, otherwise show it
        if (app.getCurrentUser() != null &&
            app.getCurrentUser().getRegistrationStatus().equals("registered") &&
            app.getSettings().isOnBoardingProOfferShown()) {
            OnBoardingNotificationHelper.clearNotificationAndBadge(getXActivity());
        } else {
            OnBoardingNotificationHelper.createNotificationWithBadge(getXActivity());
        }
        super.onStop();
    }

    /**
     * Free path from the fallback offer button.
     */
    public void onStoryContinueClick(View view) {
        startStoryWithoutPro();
    }

    /**
     * Ignored until a product is loaded. It disables the offer buttons while the purchase flow
     * runs; the component re-enables them through setScreenEnabled.
     */
    public void onStartTrialClick(View view) {
        if (isAdded() && product != null) {
            setScreenEnabledOrDisabled(false);
            baseSubscriptionComponent.startPurchaseFlow(product);
            analyticsManager.trackEvent(AnalyticsManager.CTAEvent.ONBOARDING_SALES_START_TRIAL);
        }
    }

    public void onStartWithoutProClick() {
        startStoryWithoutPro();
    }

    /**
     * Disables both social buttons until the consent dialog is answered or the login ends.
     */
    public void onFacebookLoginClick(View view) {
        setSocialLoginButtonsEnabled(false);
        loginState = StartFragment.LoginState.FACEBOOK;
        showGDPRDialog();
    }

    /**
     * Requires a current user. Without a pro banner, pro users go to the story; others get the pro
     * popup sales flow, where success goes to the story and failure re-enables the buttons. With a
     * banner, it goes straight to the story. The event is logged even without a user.
     */
    private void startStoryWithoutPro() {
        if (app.getCurrentUser() != null) {
            if (salesFlowManager.hasProBanner() == false) {
                setScreenEnabledOrDisabled(false);
                if (app.getCurrentUser().getState().getPayment().isProStatus()) {
                    showStory();
                } else {
                    baseSubscriptionComponent.triggerProPopupSalesFlow(UserActionType.USER_ACTION_OPEN_PRO_FUNCTION_POPUP,
                        new SubscriptionComponent.TriggerProPopupSalesFlowCallback() {
                            @Override
                            public void onSuccess() {
                                if (isAdded()) {
                                    showStory();
                                }
                            }

                            @Override
                            public void onFail() {
                                if (isAdded()) {
                                    setScreenEnabledOrDisabled(true);
                                }
                            }
                        });
                }
            } else {
                if (isAdded()) {
                    showStory();
                }
            }
        }
        analyticsManager.trackEvent(AnalyticsManager.CTAEvent.ONBOARDING_SALES_CONTINUE_WITH_FREE);
    }

    /**
     * Forwards the accept-all tap to the dialog currently held in uXDialogManager.
     */
    public void onAcceptAllClick() {
        uXDialogManager.handleAcceptAllTextClick();
    }

    public void onGoogleLoginClick(View view) {
        setSocialLoginButtonsEnabled(false);
        loginState = StartFragment.LoginState.GOOGLE;
        showGDPRDialog();
    }

    /**
     * Opens the privacy policy page from the offer info text in a web view with the coin hidden.
     */
    public void showPrivacyPolicy() {
        SimpleWebViewActivity_.intent(getActivity())
                .title(getResourcesForString().getString(R.string.privacy_policy_title))
                .url(I18nHelper_.getInstance_(getContext()).getPPLink())
                .hideCoin(true)
                .start();
    }

    /**
     * Opens the terms page from the offer info text in a web view with the coin hidden.
     */
    public void showTermsOfService() {
        SimpleWebViewActivity_.intent(getActivity())
                .title(getResourcesForString().getString(R.string.GDPR_Dialog_System_Requirement_Title))
                .url(I18nHelper_.getInstance_(getContext()).getTocLink())
                .hideCoin(true)
                .start();
    }

    /**
     * Same page as showTermsOfService, opened from the GDPR dialog with a right-to-left activity
     * transition.
     */
    public void openTocWebView() {
        SimpleWebViewActivity_.intent(getActivity())
                .title(getResourcesForString().getString(R.string.GDPR_Dialog_System_Requirement_Title))
                .url(I18nHelper_.getInstance_(getContext()).getTocLink())
                .hideCoin(true)
                .start();

        if (getActivity() != null && isAdded()) {
            getActivity().overridePendingTransition(R.anim.activity_right_to_left_in, R.anim.activity_right_to_left_out);
        }
    }

    /**
     * Privacy page opened from the GDPR dialog with the same transition as openTocWebView.
     */
    public void openPrivacyPolicyWebView() {
        SimpleWebViewActivity_.intent(getActivity())
                .title(getResourcesForString().getString(R.string.GDPR_Dialog_Privacy_Policy_Title))
                .url(I18nHelper_.getInstance_(getContext()).getPPLink())
                .hideCoin(true)
                .start();

        if (getActivity() != null && isAdded()) {
            getActivity().overridePendingTransition(R.anim.activity_right_to_left_in, R.anim.activity_right_to_left_out);
        }
    }

    /**
     * The dialog appears only for EU users without a current user; otherwise the action for
     * loginState runs at once. The system and privacy items start checked and both carry option id
     * "opt_in_system". Marketing starts unchecked, and an accept-all item follows.
     */
    private void showGDPRDialog() {
        if (app.isEuCountry() && app.getCurrentUser() == null) {
            DialogItemVM dialogItemSystem = new DialogItemWithCheckBoxVM
                .ItemBuilder(DialogItemVM.DialogItemType.ITEM_WITH_CHECK_BOX, getResourcesForString().getString(R.string.GDPR_Dialog_System_Requirement_Link), true)
                .setOptionId("opt_in_system")
                .setClickableText(getResourcesForString().getString(R.string.GDPR_Dialog_System_Requirement_Clickable_Text_Key))
                .setClickableStringColorRes(getResources().getColor(R.color.gdpr_dialog_dark_blue))
                .setClickableStringCallback(new ClickableStringCallback() {
                    @Override
                    public void execute() {
                        openTocWebView();
                    }
                })
                .build();

            DialogItemVM dialogItemPrivacy = new DialogItemWithCheckBoxVM
                    .ItemBuilder(DialogItemVM.DialogItemType.ITEM_WITH_CHECK_BOX, getResourcesForString().getString(R.string.GDPR_Dialog_Privacy_Policy_Link), true)
                    .setOptionId("opt_in_system")
                    .setClickableText(getResourcesForString().getString(R.string.GDPR_Dialog_Privacy_Policy_Clickable_Text_Key))
                    .setClickableStringColorRes(getResources().getColor(R.color.gdpr_dialog_dark_blue))
                    .setClickableStringCallback(new ClickableStringCallback() {
                        @Override
                        public void execute() {
                            openPrivacyPolicyWebView();
                        }
                    })
                    .build();
            DialogItemVM marketingItem = new DialogItemWithCheckBoxVM
                .ItemBuilder(DialogItemVM.DialogItemType.ITEM_WITH_CHECK_BOX, getResourcesForString().getString(R.string.GDPR_Dialog_Marketing_Requirement_Link), false)
                .setOptionId("opt_in_marketing")
                .setBottomPadding(Math.round(getResources().getDimension(R.dimen.gdpr_dialog_bottom_padding_small_margin)))
                .build();
            DialogItemVM acceptAllDialogItem = new DialogItemWithCheckBoxVM
                .ItemBuilder(DialogItemVM.DialogItemType.ITEM_WITH_CHECK_BOX, getResourcesForString().getString(R.string.GDPR_Dialog_AcceptAll), false)
                .withTopDivider()
                .setDividerBottomMargin(Math.round(getResources().getDimension(R.dimen.gdpr_dialog_divider_bottom_margin)))
                .acceptAllItem()
                .setClickableStringCallback(new ClickableStringCallback() {
                    @Override
                    public void execute() {
                        onAcceptAllClick();
                    }
                })
                .highlighted()
                .build();
            uXDialogManager = new UXDialogManager.Builder()
                .setTitle(getResourcesForString().getString(R.string.GDPR_Dialog_Title))
                .setMessage(getResourcesForString().getString(R.string.GDPR_Dialog_Message))
                .setNextButtonText(getResourcesForString().getString(R.string.GDPR_Dialog_Next_Button))
                .setCancelButtonText(getResourcesForString().getString(R.string.GDPR_Dialog_Cancel_Button))
                .addDialogItem(dialogItemSystem)
                .addDialogItem(dialogItemPrivacy)
                .addDialogItem(marketingItem)
                .addDialogItem(acceptAllDialogItem)
                .setNextButtonListener(dialogItems -> onGDPRDialogNextClicked(dialogItems))
                .setCancelCallback(() -> onGDPRDialogCancelled())
                .build();
            simplePopupHelper.showUXDialog(getActivity(), uXDialogManager, false);
        } else {
            switch (loginState) {
                case FACEBOOK:
                    facebookLoginClicked();
                    break;
                case GOOGLE:
                    googleLoginClicked();
                    break;
                case NEW_USER:
                    nextPartial();
                    break;
            }
        }
    }

    /**
     * Saves each checkbox item, closes the dialog and then runs the action for loginState.
     * GDPRAccepted makes later "let's go" taps skip the dialog.
     */
    public void onGDPRDialogNextClicked(List<DialogItemVM> dialogItems) {
        GDPRAccepted = true;
        for (DialogItemVM dialogItem : dialogItems) {
            if (dialogItem instanceof DialogItemWithCheckBoxVM) {
                saveGDPRvalues((DialogItemWithCheckBoxVM) dialogItem);
            }
        }

        simplePopupHelper.closeDialogs();
        uXDialogManager.removeAllViews();

        switch (loginState) {
            case FACEBOOK:
                facebookLoginClicked();
                break;
            case GOOGLE:
                googleLoginClicked();
                break;
            case NEW_USER:
                nextPartial();
                break;
        }
    }

    /**
     * Re-enables the social buttons. GDPRAccepted stays false, so the next tap shows the dialog
     * again.
     */
    public void onGDPRDialogCancelled() {
        setSocialLoginButtonsEnabled(true);
        uXDialogManager.removeAllViews();
        analyticsManager.trackEvent(AnalyticsManager.CTAEvent.TOC_DECLINE);
    }

    /**
     * Pushes FROM_START_TO_SOCIAL so back returns to the welcome step. The start button moves
     * toward -width and the sign-in buttons come in.
     */
    void registratedUserTextIsClicked() {
        backArrow.setVisibility(View.VISIBLE);
        backButtonContainer.setEnabled(true);
        navigation.next(NavigationElement.FROM_START_TO_SOCIAL);
        setNavigationCounterText();

        AnimationHelper.setBackNavigationAnimation(startButtonContainer, ANIM_TIME, -display.getWidth(), new NavigationHandler.Executor() {
            @Override
            public void onEnd() {
                // The end callback can arrive after detaching, so pinning the offset is skipped
                // then.
                if (isAdded() && startButtonContainer != null) {
                    super.onEnd();
                    startButtonContainer.setTranslationX(-display.getWidth());
                }
            }
        });
        AnimationHelper.setForwardNavigationAnimation(startLogInButtonsContainer, ANIM_TIME, null);
        setTitleInTextSwitcher(textSwitcher,
                getResourcesForString().getString(R.string.loginPageText_bold),
                getResourcesForString().getString(R.string.loginPageText));
    }

    public void onRegisteredUserTextClick() {
        registratedUserTextIsClicked();
    }

    /**
     * Re-enables the story buttons after a failed registration.
     */
    protected void resetRegistrationScreen() {
        if (storyButton != null) {
            storyButton.enableButtons(true, true);
        }
    }

    /**
     * Sets the text size limits before resizeText so the fit uses the new bounds.
     */
    public void resizeText(AutoResizeTextView textView, float minTextSize, float maxTextSize) {
        textView.setMinTextSize(minTextSize);
        textView.setMaxTextSize(maxTextSize);
        textView.resizeText();
    }

    /**
     * Large skip button path; same as onProOfferSkipped.
     */
    public void onProOfferSkipClick(View view) {
        showProOfferConfirmationScreen();
        analyticsManager.trackEvent(AnalyticsManager.CTAEvent.ONBOARDING_SALES_SKIP);
    }

    public void onStoryButtonClick(View view) {
        if (isAdded()) {
            showStory();
        }
    }

    /**
     * Marks the new-user path. The consent dialog is shown only if it has not been accepted yet.
     */
    public void onLetsGoClick(View view) {
        loginState = StartFragment.LoginState.NEW_USER;
        analyticsManager.trackEvent(AnalyticsManager.CTAEvent.LETSGO);
        if (GDPRAccepted) {
            nextPartial();
        } else {
            showGDPRDialog();
        }
    }

    public void onLanguageNextClick(View view) {
        nextPartial();
    }

    public void onCareerGoalClick(View view) {
        setGoal(Goal.CARRIER);
    }

    public void onLanguageExamGoalClick(View view) {
        setGoal(Goal.LANGUAGE_EXAM);
    }

    public void onTravelingGoalClick(View view) {
        setGoal(Goal.TRAVELING);
    }

    /**
     * Levels from SWITCH_TO_ENGLISH_OFFER_LEVEL upward, with a non-English language chosen, open
     * the switch popup. For example level 7 with "de" opens it, while level 6 continues at once.
     */
    public void onLevelChooserNextClick(View view) {
        if (isAdded()) {
            // advanced levels are offered to switch to English
            if (chosenLevel.getValue() >= SWITCH_TO_ENGLISH_OFFER_LEVEL) {
                if (selectedId != null && !selectedId.getIdentifier().equals("en")) {
                    showSwitchToEnglishLanguagePopup();
                    return;
                }
            }
            continueWithSelectedLevel();
        }
    }

    /**
     * Unregisters from the bus and releases the dialog, pager and billing component.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ServiceBus.unregister(this);

        if (uXDialogManager != null) {
            uXDialogManager.removeAllViews();
        }
        if (proFunctionViewPager != null) {
            proFunctionViewPager.dispose();
        }
        if (baseSubscriptionComponent != null) {
            baseSubscriptionComponent.clear();
        }
    }

    /**
     * In the base variant, jumps to the seek bar without animation so the recommendation shows
     * there; other cases ignore the event.
     */
    @Subscribe
    public void onPlacementTestSuccessEvent(PlacementTestSuccessEvent event) {
        if (isAdded() && event != null) {
            if (showBaseLevelChooser && !levelChooserSeekBarVisible) {
                navigateFromBaseLevelChooserToLevelChooserSeekBar(false);
            }
        }
    }

    public void onSkipGoalClick() {
        setGoal(Goal.SKIP);
    }

    /**
     * Skipping the intro finishes the story at once.
     */
    public void onSkipIntro() {
        analyticsManager.trackEvent(AnalyticsManager.CTAEvent.SKIP_INTRO);
        finishStoryAndStartGame();
    }

    /**
     * Requires showStory to have created introNavigation.
     */
    public void onStartIntroClick(View view) {
        introNavigation.addNextPage(true);
        analyticsManager.trackEvent(AnalyticsManager.CTAEvent.START_INTRO);
    }

    /**
     * Hides back, re-enables SplashActivity resume and marks the offer as shown. It creates the
     * intro navigation, whose pages show through showStoryPage and whose end starts the game, and
     * shows the first page without animation. The offer panels leave, or the level panels when
     * sales are removed.
     */
    public void showStory() {
        backButtonContainer.setVisibility(View.GONE);

        if (getXActivity() instanceof SplashActivity) {
            ((SplashActivity) getXActivity()).setResumeEnabled(true);
        }

        app.getSettings().setOnBoardingProOfferShown(true);
        introNavigation = new IntroNavigationHandler() {
            @Override
            public void bindPage(IntroPages introPage, boolean animate) {
                showStoryPage(introPage, animate);
            }

            @Override
            public void storyFinished() {
                finishStoryAndStartGame();
            }

            @Override
            public void escape() {

            }
        };
        introNavigation.addNextPage(false);

        if (!hasToRemoveOnboardingSales()) {
            AnimationHelper.setBackNavigationAnimation(proOfferHeader, ANIM_TIME, -display.getWidth(), null);
            AnimationHelper.setBackNavigationAnimation(proOfferAnimatedLayout, ANIM_TIME, -display.getWidth(), null);
        } else {
            AnimationHelper.setBackNavigationAnimation(levelChooserHeader, ANIM_TIME, -display.getWidth(), null);
            AnimationHelper.setBackNavigationAnimation(levelChooserContent, ANIM_TIME, -display.getWidth(), null);
            AnimationHelper.setBackNavigationAnimation(goalAndLevelTextContainer, ANIM_TIME, -display.getWidth(), null);
        }
        AnimationHelper.setForwardNavigationAnimation(storyHeader, ANIM_TIME, null);
        AnimationHelper.setForwardNavigationAnimation(storyTextContainer, ANIM_TIME, null);
        AnimationHelper.setForwardNavigationAnimation(storyAnimatedLayout, ANIM_TIME, null);
    }

    /**
     * Does nothing unless hosted by SplashActivity.
     */
    void startGame() {
        if (getXActivity() instanceof SplashActivity) {
            ((SplashActivity) getXActivity()).startGame(false);
        }
    }

    /**
     * Tracking errors are caught so the level is still chosen; the button is disabled against
     * double taps.
     */
    public void onStartBasicClick(View view) {
        if (isAdded()) {
            try {
                analyticsManager.trackEvent(AnalyticsManager.CTAEvent.START_BASIC);
            } catch (Exception e) {
                e.printStackTrace();
            }
            startWithBasicLevelButton.disableButton(false);
            selectBaseLevelAsDefault();
        }
    }

    /**
     * Animated switch from the base chooser to the seek bar.
     */
    public void onSetLevelClick() {
        try {
            analyticsManager.trackEvent(AnalyticsManager.CTAEvent.SET_LEVEL);
        } catch (Exception e) {
            e.printStackTrace();
        }
        navigateFromBaseLevelChooserToLevelChooserSeekBar(true);
    }

    public void onPlacementTestClick(View view) {
        if (isAdded()) {
            analyticsManager.trackEvent(AnalyticsManager.CTAEvent.PLACEMENT_TEST_CLICK);
            showPlacementTestDialog();
        }
    }

    /**
     * Same dialog as onPlacementTestClick but without the click event.
     */
    public void onBasePlacementTestClick(View view) {
        if (isAdded()) {
            showPlacementTestDialog();
        }
    }

    /**
     * Stores the recommendation, which is later sent with login or profile update, and blocks back
     * navigation. The seek bar moves to the level and the title changes. Only the primary Next
     * stays enabled, the placement buttons are disabled and the seek bar is re-enabled.
     */
    @UiThread
    protected void recommendLevel(int recommendedLevel) {
        this.recommendedLevel = recommendedLevel;
        backNavigationEnabled = false;
        levelChooserView.animateSeekBarToLevel(recommendedLevel);
        setTitleInTextSwitcher(goalAndLevelTextSwitcher,
            getResourcesForString().getString(R.string.new_level_recommendation_title),
            getResourcesForString().getString(R.string.new_level_recommendation_subTitle));

        backButtonContainer.setVisibility(View.GONE);
        levelChooserButton.disableDivider(true);
        levelChooserButton.enableButtons(true, false);
        startPlacementTestButton.disableButton(true);
        placementTestOnBaseLevelChooser.disableButton(true);
        levelChooserView.setSeekBarEEnabled(true);
    }

    /**
     * Disabled shows the progress bar in the offer button and blocks both offer buttons; enabled
     * reverses this.
     */
    public void setProOfferButtonEnabled(boolean enabled) {
        if (proOfferButton != null) {
            proOfferButton.getUxButton().setProgressBarVisibility(!enabled);
            if (enabled) {
                proOfferButton.enableButtons();
            } else {
                proOfferButton.disableButtons(true, true);
            }
        }
        if (largeSkipProOfferButton != null) {
            largeSkipProOfferButton.setEnabled(enabled);
        }
    }

    public void setScreenEnabledOrDisabled(boolean enable) {
        setProOfferButtonEnabled(enable);
    }

    /**
     * Runs on a background thread. An existing user gets a profile update, or the game starts if
     * language or level are missing. Otherwise a tutorial user is created from device, locale,
     * goal, level, consent flags, invitation code, visitor classification and recommendation.
     */
    @Background
    void loginTutorialUser() {
        getXActivity().showXLoading();
        if (app.getCurrentUser() != null && app.getCurrentUser().getId() != 0) {
            if (selectedLanguage != null && chosenLevel != null) {
                updateProfile();
            } else {
                startGame();
            }
        } else {
            webServerService.loginTutorial(app.getAndroidId(), app.getSettings().getGcmToken(),
                getXActivity().getDeviceName(), app.getCurrentLocale(), app.getSettings().getChosenGoal(),
                app.getSettings().getChosenLevel(), app.getSettings().getUserOptionInSystem(),
                app.getSettings().getUserOptionInMarketing(), app.getSettings().getInvitationCode(),
                visitorClassification, recommendedLevel, new Callback<UserDTO>() {
                    @Override
                    public void failure(RetrofitError error) {
                        if (isAdded()) {
                            resetRegistrationScreen();
                            // The message is empty when the error has no cause.
                            String message = "";
                            if (error != null && error.getCause() != null) {
                                message = error.getCause().toString();
                            }
                            getXActivity().handleError(new DialogMessage(message, DialogMessage.DialogType.ERROR,
                                new DialogErrorMessageAdapter() {
                                    @Override
                                    public void onRetry() {
                                        if (isAdded()) {
                                            loginTutorialUser();
                                        }
                                    }
                                }));
                        }
                    }

                    @Override
                    public void success(UserDTO user, Response response) {
                        // A valid user clears the invitation code and stores token and user.
                        // Classroom or Nexus members then fetch the student record; others load
                        // the offer product.
                        if (user.isValid()) {
                            app.getSettings().setInvitationCode(null);
                            app.setAccessToken(user.getAccessToken());
                            app.setUser(user);
                            if (user.isClassroomOrNexusMember()) {
                                if (user.isNexusMember()) {
                                    getXActivity().classRoomWebServerService.setRestService(true);
                                }
                                getStudent(user, true);
                            } else {
                                doAfterSuccessfulLogin(user);
                            }
                        } else if (isAdded()) {
                            resetRegistrationScreen();
                            String message = user.getErrorMessage() != null ? user.getErrorMessage() : "";
                            getXActivity().handleError(new DialogMessage(message, DialogMessage.DialogType.ERROR,
                                new DialogErrorMessageAdapter() {
                                    @Override
                                    public void onRetry() {
                                        if (isAdded()) {
                                            loginTutorialUser();
                                        }
                                    }
                                }));
                        }
                    }
                });
        }
    }

    @Background
    void updateProfile() {
        if (selectedLanguage != null && chosenLevel != null) {
            webServerService.updateProfile(app.getAppLocale(), app.getSettings().getChosenGoal(), app.getSettings().getChosenLevel(),
                recommendedLevel, new Callback<ProfileDTO>() {
                    @Override
                    public void failure(RetrofitError error) {
                        String message = "";
                        if (error != null && error.getCause() != null) {
                            message = error.getCause().toString();
                        }

                        getXActivity().handleError(new DialogMessage(message, DialogMessage.DialogType.ERROR,
                            new DialogErrorMessageAdapter() {
                                @Override
                                public void onRetry() {
                                    if (isAdded()) {
                                        updateProfile();
                                    }
                                }

                                @Override
                                public void onCancel() {
                                    if (isAdded()) {
                                        storyButton.getUxButton().resetButton();
                                    }
                                }
                            }));
                    }

                    @Override
                    public void success(ProfileDTO profileDTO, Response response) {
                        if (profileDTO != null && profileDTO.isValid()) {
                            app.setUser(profileDTO.getUser());
                        }
                        getProductInfo();
                    }
                });
        }
    }

    /**
     * Success closes the dialog and opens the test in ContentActivity for PLACEMENT_TEST_REQUEST.
     * Failure shows the cause or a default message with a retry, closes dialogs and re-enables the
     * level screen.
     */
    @Background
    protected void getPlacementTest() {
        webServerService.getPlacementTest(new Callback<LessonDTO>() {
            @Override
            public void success(LessonDTO lessonDTO, Response response) {
                Log.d("PLACEMENT_TEST-->", "success");
                if (isAdded() && simplePopupHelper != null) {
                    simplePopupHelper.closeDialogs();
                    ContentActivity_.intent(getActivity())
                        .lessonType(LessonType.PLACEMENT_TEST)
                        .lesson(lessonDTO)
                        .title(lessonDTO.getName())
                        .placementTest(true)
                        .startForResult(PLACEMENT_TEST_REQUEST);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Log.d("PLACEMENT_TEST-->", "failed");
                if (isAdded() && getXActivity() != null && simplePopupHelper != null) {
                    String title = "";

                    if (error != null && error.getCause() != null) {
                        title = error.getCause().toString();
                    } else {
                        title = getResources().getString(R.string.placement_test_error);
                    }

                    getXActivity().handleError(new DialogMessage(title, DialogMessage.DialogType.ERROR,
                            new DialogErrorMessageAdapter() {
                                @Override
                                public void onRetry() {
                                    if (isAdded()) {
                                        getPlacementTest();
                                    }
                                }
                            })
                    );
                    simplePopupHelper.closeDialogs();
                    enableLevelChooserScreen();
                }
            }
        });
    }

    /**
     * Fetches the student by user id with the stored token and saves it. Tutorial users then load
     * the product, while provider logins go to the game. A failure shows a timeout popup whose
     * button continues without a student.
     */
    @Background
    void getStudent(UserDTO user, boolean isTutorialUser) {
        getXActivity().classRoomWebServerService.getStudentById(user.getId(),
                app.getAccessToken(),
                new Callback<Student>() {

            @Override
            public void failure(RetrofitError error) {
                simplePopupHelper.showWordInfoDialog(getContext(),
                        getResources().getString(R.string.popup_classroom_service_timeout_title),
                        getResources().getString(R.string.popup_classroom_service_timeout_description),
                        getResources().getString(R.string.popup_classroom_service_timeout_button_label),
                        null,
                        0,
                        view -> continueWithoutStudent(isTutorialUser, user, view),
                        null,
                        false);
            }

            @Override
            public void success(Student student, Response response) {
                app.setStudent(student);
                if (isTutorialUser) {
                    doAfterSuccessfulLogin(user);
                } else {
                    doAfterSuccessfulLoginWithProvider();
                }
            }

            // Clears any stored student so later code sees none, then follows the same path as a
            // successful fetch.
            public void continueWithoutStudent(boolean isTutorialUser,
                                               UserDTO user,
                                               View view) {
                simplePopupHelper.closeDialogs();
                app.setStudent(null);
                if (isTutorialUser) {
                    doAfterSuccessfulLogin(user);
                } else {
                    doAfterSuccessfulLoginWithProvider();
                }
            }
        });
    }

    /**
     * Close button of the bigger-CTA offer layout; leads to the free path while attached.
     */
    public void onContinueWithFreeClick(View view) {
        if (isAdded()) {
            startStoryWithoutPro();
        }
    }
}
