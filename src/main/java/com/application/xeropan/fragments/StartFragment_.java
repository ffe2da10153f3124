/*
 * Wraps the start screen fragment so its arguments, collaborators, views and thread rules are set
 * up around the inherited code. The builder writes stateParam, visitorClassification and
 * skipTutorial into an arguments bundle. onCreate reads them back with the same keys, then fills
 * app and the managers, including the sales, analytics and subscription components, before the
 * inherited onCreate runs. Once the view exists, onViewChanged binds every view field, attaches
 * the two back-button handlers and only then calls initBase and initPartials. Loading and login
 * steps such as getStudent, updateProfile, getPlacementTest and startConnect run on
 * BackgroundExecutor threads. View updates such as setDiscountLabels, recommendLevel and
 * goToIsland are posted to the main thread.
 */
package com.application.xeropan.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.application.xeropan.R;
import com.application.xeropan.android.XeropanApplication_;
import com.application.xeropan.core.XAudioManager_;
import com.application.xeropan.models.dto.UserDTO;
import com.application.xeropan.net.AnalyticsManager_;
import com.application.xeropan.net.WebServerService_;
import com.application.xeropan.shop.logic.SalesFlowManager_;
import com.application.xeropan.shop.logic.SubscriptionComponent_;
import com.application.xeropan.shop.model.BillingVM;
import com.application.xeropan.utils.GoogleApiManager_;
import com.application.xeropan.utils.GoogleContactsManager_;
import com.application.xeropan.utils.NotificationHelper_;
import com.application.xeropan.utils.UserActionManager_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Generated subclass that fills the injected fields, reads the fragment arguments, binds the views
 * and click listeners and moves the annotated methods onto background or main threads. Create
 * instances through builder() so these steps run.
 */
public final class StartFragment_
    extends StartFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * These keys are shared by the FragmentBuilder_ setters and injectFragmentArguments_. Renaming
     * one side without the other silently leaves that field at its default.
     */
    public final static String STATE_PARAM_ARG = "stateParam";
    public final static String VISITOR_CLASSIFICATION_ARG = "visitorClassification";
    public final static String SKIP_TUTORIAL_ARG = "skipTutorial";
    /**
     * Per-instance notifier. onViewCreated fires it, and because init_ registered this fragment
     * with it, that call reaches onViewChanged once for each created view.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root view from onCreateView, and the only view that internalFindViewById searches.
     */
    private View contentView_;

    /**
     * Returns a fresh builder. Chain the argument setters and then call build, for example
     * builder().skipTutorial(true).build().
     */
    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is installed only while onCreate runs, so the listener
        // registered in init_ attaches here. The previously active notifier is restored
        // afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate so arguments and beans are already set when
        // StartFragment.onCreate registers on the service bus.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
        // Attaches to the notifier installed by onCreate, which at this point is
        // onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Arguments are read first, and a field whose key is absent keeps its initial value. For
        // example, after builder().skipTutorial(true).build(), skipTutorial is true while
        // stateParam and visitorClassification stay as StartFragment initialised them.
        injectFragmentArguments_();
        // The application instance comes from its singleton, not from the activity.
        app = XeropanApplication_.getInstance();
        // The beans are built from getActivity(), so the fragment must already be attached to an
        // activity when onCreate runs.
        notificationHelper = NotificationHelper_.getInstance_(getActivity());
        userActionManager = UserActionManager_.getInstance_(getActivity());
        audioManager = XAudioManager_.getInstance_(getActivity());
        webServerService = WebServerService_.getInstance_(getActivity());
        googleApiManager = GoogleApiManager_.getInstance_(getActivity());
        googleContactsManager = GoogleContactsManager_.getInstance_(getActivity());
        // The shop and analytics managers are taken from the same attached activity as the other
        // beans.
        salesFlowManager = SalesFlowManager_.getInstance_(getActivity());
        analyticsManager = AnalyticsManager_.getInstance_(getActivity());
        baseSubscriptionComponent = SubscriptionComponent_.getInstance_(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class may supply its own view. The layout is inflated only when it returns
        // null, with attachToRoot false so the fragment manager adds the view to the container
        // itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_start, container, false);
        }
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The inherited onViewCreated still sees the view fields as null, because they are bound
        // only by the notifyViewChanged call that follows.
        super.onViewCreated(view, savedInstanceState);
        // This call triggers onViewChanged, which reaches this fragment only because init_
        // registered it.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onDestroyView() {
        // View references are dropped so a fragment that outlives its view does not keep the old
        // hierarchy alive. They are bound again on the next onViewCreated.
        super.onDestroyView();
        // With contentView_ null, internalFindViewById returns null for every id until the next
        // onCreateView.
        contentView_ = null;
        root = null;
        backButtonContainer = null;
        bottomLanguageSelector = null;
        languageSelectorContainer = null;
        mainDiscountLabel = null;
        buttonDiscountLabel = null;
        textSwitcher = null;
        textContainer = null;
        startLogInButtonsContainer = null;
        imageContainer = null;
        animatedRelativeLayout = null;
        startContent = null;
        next = null;
        topLanguageSelector = null;
        levelChooserView = null;
        levelChooserContent = null;
        navigationCounter = null;
        languageButton = null;
        languageButtonContainer = null;
        startHeader = null;
        levelChooserHeader = null;
        // The two login buttons are cleared as well. Any main-thread task that runs after this
        // point, such as a posted setLoginSettings or handleLinkCredentialError, sees these fields
        // as null.
        uxFacebookLoginButton = null;
        uxGoogleLoginButton = null;
        proOfferTextSwitcher = null;
        proPagerContainer = null;
        proOfferButtonContainer = null;
        proFunctionViewPager = null;
        levelChooserButton = null;
        startPlacementTestButton = null;
        largeSkipProOfferButton = null;
        languageChooserContent = null;
        goalChooserContent = null;
        languageChooserHeader = null;
        goalChooserHeader = null;
        proOfferHeader = null;
        storyHeader = null;
        storyContent = null;
        goalAndLevelTextSwitcher = null;
        goalAndLevelTextContainer = null;
        goalAndLevelAnimatedRelativeLayout = null;
        hintText = null;
        proOfferCloseButton = null;
        careerGoalButton = null;
        languageExamGoalButton = null;
        travelingGoalButton = null;
        informationTopTitle = null;
        informationTopText = null;
        informationTitle = null;
        informationText = null;
        bubble = null;
        backArrow = null;
        levelDocImage = null;
        storyButton = null;
        proOfferProgressBar = null;
        storyTextContainer = null;
        storyAnimatedLayout = null;
        storyTextSwitcher = null;
        proOfferAnimatedLayout = null;
        continueLevelChooserContainer = null;
        storyImage = null;
        startWithBasicLevelButton = null;
        placementTestOnBaseLevelChooser = null;
        baseLevelChooserContainer = null;
        levelChooserSeekBarContainer = null;
        startWithBasicLevelDividerText = null;
        hasExperienceLabel = null;
        proOfferButton = null;
        proOfferDocImage = null;
        chooseLevelManualLabel = null;
        goalChooserFooterText = null;
        languageChooserFooterText = null;
        docContainer = null;
        newStartButton = null;
        startButtonContainer = null;
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Before onCreateView or after onDestroyView, every lookup returns null.
        if (contentView_ == null) {
            return null;
        } else {
            return contentView_.findViewById(id);
        }
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field is filled by findViewById on the root view. An id missing from fragment_start
        // leaves its field null, and nothing here checks for that.
        root = hasViews.internalFindViewById(R.id.root);
        backButtonContainer = hasViews.internalFindViewById(R.id.backButtonContainer);
        bottomLanguageSelector = hasViews.internalFindViewById(R.id.bottomLanguageSelector);
        languageSelectorContainer = hasViews.internalFindViewById(R.id.languageSelectorContainer);
        mainDiscountLabel = hasViews.internalFindViewById(R.id.mainDiscountLabel);
        buttonDiscountLabel = hasViews.internalFindViewById(R.id.buttonDiscountLabel);
        textSwitcher = hasViews.internalFindViewById(R.id.textSwitcher);
        textContainer = hasViews.internalFindViewById(R.id.textContainer);
        startLogInButtonsContainer = hasViews.internalFindViewById(R.id.startLogInButtonsContainer);
        imageContainer = hasViews.internalFindViewById(R.id.imageContainer);
        animatedRelativeLayout = hasViews.internalFindViewById(R.id.animatedRelativeLayout);
        startContent = hasViews.internalFindViewById(R.id.startContent);
        next = hasViews.internalFindViewById(R.id.next);
        topLanguageSelector = hasViews.internalFindViewById(R.id.topLanguageSelector);
        levelChooserView = hasViews.internalFindViewById(R.id.levelChooserView);
        levelChooserContent = hasViews.internalFindViewById(R.id.levelChooserContent);
        navigationCounter = hasViews.internalFindViewById(R.id.navigationCounter);
        languageButton = hasViews.internalFindViewById(R.id.languageButton);
        languageButtonContainer = hasViews.internalFindViewById(R.id.languageButtonContainer);
        startHeader = hasViews.internalFindViewById(R.id.startHeader);
        levelChooserHeader = hasViews.internalFindViewById(R.id.levelChooserHeader);
        // The Facebook and Google login buttons are bound in the same pass as the rest of the
        // views.
        uxFacebookLoginButton = hasViews.internalFindViewById(R.id.uxFacebookLoginButton);
        uxGoogleLoginButton = hasViews.internalFindViewById(R.id.uxGoogleLoginButton);
        proOfferTextSwitcher = hasViews.internalFindViewById(R.id.proOfferTextSwitcher);
        proPagerContainer = hasViews.internalFindViewById(R.id.proPagerContainer);
        proOfferButtonContainer = hasViews.internalFindViewById(R.id.proOfferButtonContainer);
        proFunctionViewPager = hasViews.internalFindViewById(R.id.proFunctionViewPager);
        levelChooserButton = hasViews.internalFindViewById(R.id.levelChooserButton);
        startPlacementTestButton = hasViews.internalFindViewById(R.id.startPlacementTestButton);
        largeSkipProOfferButton = hasViews.internalFindViewById(R.id.largeSkipProOfferButton);
        languageChooserContent = hasViews.internalFindViewById(R.id.languageChooserContent);
        goalChooserContent = hasViews.internalFindViewById(R.id.goalChooserContent);
        languageChooserHeader = hasViews.internalFindViewById(R.id.languageChooserHeader);
        goalChooserHeader = hasViews.internalFindViewById(R.id.goalChooserHeader);
        proOfferHeader = hasViews.internalFindViewById(R.id.proOfferHeader);
        storyHeader = hasViews.internalFindViewById(R.id.storyHeader);
        storyContent = hasViews.internalFindViewById(R.id.storyContent);
        goalAndLevelTextSwitcher = hasViews.internalFindViewById(R.id.goalAndLevelTextSwitcher);
        goalAndLevelTextContainer = hasViews.internalFindViewById(R.id.goalAndLevelTextContainer);
        goalAndLevelAnimatedRelativeLayout = hasViews.internalFindViewById(R.id.goalAndLevelAnimatedRelativeLayout);
        hintText = hasViews.internalFindViewById(R.id.hintText);
        proOfferCloseButton = hasViews.internalFindViewById(R.id.proOfferCloseButton);
        careerGoalButton = hasViews.internalFindViewById(R.id.careerGoalButton);
        languageExamGoalButton = hasViews.internalFindViewById(R.id.languageExamGoalButton);
        travelingGoalButton = hasViews.internalFindViewById(R.id.travelingGoalButton);
        informationTopTitle = hasViews.internalFindViewById(R.id.informationTopTitle);
        informationTopText = hasViews.internalFindViewById(R.id.informationTopText);
        informationTitle = hasViews.internalFindViewById(R.id.informationTitle);
        informationText = hasViews.internalFindViewById(R.id.informationText);
        bubble = hasViews.internalFindViewById(R.id.bubble);
        backArrow = hasViews.internalFindViewById(R.id.backArrow);
        levelDocImage = hasViews.internalFindViewById(R.id.levelDocImage);
        storyButton = hasViews.internalFindViewById(R.id.storyButton);
        proOfferProgressBar = hasViews.internalFindViewById(R.id.proOfferProgressBar);
        storyTextContainer = hasViews.internalFindViewById(R.id.storyTextContainer);
        storyAnimatedLayout = hasViews.internalFindViewById(R.id.storyAnimatedLayout);
        storyTextSwitcher = hasViews.internalFindViewById(R.id.storyTextSwitcher);
        proOfferAnimatedLayout = hasViews.internalFindViewById(R.id.proOfferAnimatedLayout);
        continueLevelChooserContainer = hasViews.internalFindViewById(R.id.continueLevelChooserContainer);
        storyImage = hasViews.internalFindViewById(R.id.storyImage);
        startWithBasicLevelButton = hasViews.internalFindViewById(R.id.startWithBasicLevelButton);
        placementTestOnBaseLevelChooser = hasViews.internalFindViewById(R.id.placementTestOnBaseLevelChooser);
        baseLevelChooserContainer = hasViews.internalFindViewById(R.id.baseLevelChooserContainer);
        levelChooserSeekBarContainer = hasViews.internalFindViewById(R.id.levelChooserSeekBarContainer);
        startWithBasicLevelDividerText = hasViews.internalFindViewById(R.id.startWithBasicLevelDividerText);
        hasExperienceLabel = hasViews.internalFindViewById(R.id.hasExperienceLabel);
        proOfferButton = hasViews.internalFindViewById(R.id.proOfferButton);
        proOfferDocImage = hasViews.internalFindViewById(R.id.proOfferDocImage);
        chooseLevelManualLabel = hasViews.internalFindViewById(R.id.chooseLevelManualLabel);
        goalChooserFooterText = hasViews.internalFindViewById(R.id.goalChooserFooterText);
        languageChooserFooterText = hasViews.internalFindViewById(R.id.languageChooserFooterText);
        docContainer = hasViews.internalFindViewById(R.id.docContainer);
        newStartButton = hasViews.internalFindViewById(R.id.newStartButton);
        startButtonContainer = hasViews.internalFindViewById(R.id.startButtonContainer);
        // The two click handlers are bound by their numeric ids, as the annotations give them.
        View view_backButtonIsClicked = hasViews.internalFindViewById(2131427552);
        View view_newStartBackButtonIsClicked = hasViews.internalFindViewById(2131428762);
        // Each handler is attached only if its view exists, so a layout without one of the two ids
        // simply has no handler for it.
        if (view_backButtonIsClicked != null) {
            view_backButtonIsClicked.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // Click events arrive on the main thread, so backButtonIsClicked runs there
                    // directly without a posted task.
                    StartFragment_.this.backButtonIsClicked();
                }
            });
        }
        if (view_newStartBackButtonIsClicked != null) {
            view_newStartBackButtonIsClicked.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // The second back button uses the same direct main-thread call.
                    StartFragment_.this.newStartBackButtonIsClicked();
                }
            });
        }
        // initBase runs before initPartials, and both run only after every view field is bound.
        initBase();
        initPartials();
    }

    private void injectFragmentArguments_() {
        // getArguments() is null for a fragment that never received setArguments, for instance one
        // made with new StartFragment_() instead of the builder.
        Bundle args_ = getArguments();
        // A missing bundle or a missing key leaves that field at its default. Keys must match the
        // ones the builder writes.
        if (args_ != null) {
            if (args_.containsKey(STATE_PARAM_ARG)) {
                // The stored value is cast to State. A null stored by the builder becomes null
                // here, and a different Serializable type under this key would make the cast throw
                // during onCreate.
                stateParam = ((State) args_.getSerializable(STATE_PARAM_ARG));
            }
            if (args_.containsKey(VISITOR_CLASSIFICATION_ARG)) {
                // If the key was stored with a null string, the field becomes null rather than
                // keeping its default.
                visitorClassification = args_.getString(VISITOR_CLASSIFICATION_ARG);
            }
            if (args_.containsKey(SKIP_TUTORIAL_ARG)) {
                // When the key is present, the stored boolean replaces the field's value,
                // including an explicit false.
                skipTutorial = args_.getBoolean(SKIP_TUTORIAL_ARG);
            }
        }
    }

    @Override
    void getStudent(final UserDTO user, final boolean isTutorialUser) {
        // The call returns at once while super.getStudent runs on a BackgroundExecutor thread with
        // zero delay.
        BackgroundExecutor.Task task = new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    // user and isTutorialUser are captured as final values at call time. The work
                    // starts only after getStudent has already returned to its caller.
                    StartFragment_.super.getStudent(user, isTutorialUser);
                } catch (Throwable e) {
                    // Any Throwable is handed to the default uncaught-exception handler, so a
                    // background failure is not swallowed by the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        };
        BackgroundExecutor.execute(task);
    }

    @Override
    public void notifyLoggedIn(final UserDTO user) {
        // super.notifyLoggedIn is posted to the main thread, so it may touch views even when
        // called from a background thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                // runTask hands the body to the main thread's queue instead of running it inline,
                // so the caller does not wait for the inherited notifyLoggedIn to finish.
                StartFragment_.super.notifyLoggedIn(user);
            }
        }, 0);
    }

    @Override
    void loginTutorialUser() {
        // Same background dispatch and error reporting as getStudent.
        BackgroundExecutor.Task task = new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    StartFragment_.super.loginTutorialUser();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        };
        BackgroundExecutor.execute(task);
    }

    @Override
    void updateProfile() {
        // Same background dispatch and error reporting as getStudent.
        BackgroundExecutor.Task task = new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    StartFragment_.super.updateProfile();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        };
        BackgroundExecutor.execute(task);
    }

    @Override
    protected void getPlacementTest() {
        // Same background dispatch and error reporting as getStudent.
        BackgroundExecutor.Task task = new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    // The caller gets control back before the inherited getPlacementTest has
                    // started, so it cannot rely on the test being loaded yet.
                    StartFragment_.super.getPlacementTest();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        };
        BackgroundExecutor.execute(task);
    }

    @Override
    public void fadeViewToAlpha(final View view, final float alpha, final int duration) {
        // Same main-thread dispatch as notifyLoggedIn.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                // view, alpha and duration are captured as passed. The fade starts only when the
                // main thread reaches the posted task, so the view may have left the screen in the
                // meantime.
                StartFragment_.super.fadeViewToAlpha(view, alpha, duration);
            }
        }, 0);
    }

    @Override
    public void notifyTutorialUpdate(final UserDTO user) {
        // Same main-thread dispatch as notifyLoggedIn.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                StartFragment_.super.notifyTutorialUpdate(user);
            }
        }, 0);
    }

    @Override
    protected void setDiscountLabels(final BillingVM product) {
        // Same main-thread dispatch as notifyLoggedIn.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                // product is captured at call time. If the task runs after onDestroyView, any view
                // field the inherited body uses is already null.
                StartFragment_.super.setDiscountLabels(product);
            }
        }, 0);
    }

    @Override
    protected void setPriceForProOfferHint(final BillingVM billingVM) {
        // Same main-thread dispatch as notifyLoggedIn.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                // billingVM is captured at call time, and the hint is set only once the main
                // thread runs the posted task.
                StartFragment_.super.setPriceForProOfferHint(billingVM);
            }
        }, 0);
    }

    @Override
    protected void setProOfferCTA(final BillingVM billingVM) {
        // Same main-thread dispatch as notifyLoggedIn.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                // Posted like setPriceForProOfferHint. The two calls run in the order they were
                // posted, because both go through the same main-thread queue.
                StartFragment_.super.setProOfferCTA(billingVM);
            }
        }, 0);
    }

    @Override
    public void goToIsland() {
        // Same main-thread dispatch as notifyLoggedIn.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                // goToIsland only queues its work. Code after the call runs before the inherited
                // goToIsland does.
                StartFragment_.super.goToIsland();
            }
        }, 0);
    }

    @Override
    void doAfterSuccessfulLoginWithProvider() {
        // Same main-thread dispatch as notifyLoggedIn.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                // Provider logins finish on background threads, and this hop moves the follow-up
                // step back to the main thread.
                StartFragment_.super.doAfterSuccessfulLoginWithProvider();
            }
        }, 0);
    }

    @Override
    protected void recommendLevel(final int recommendedLevel) {
        // Same main-thread dispatch as notifyLoggedIn.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                // recommendedLevel is an int copied at call time, so later changes by the caller
                // do not affect the posted update.
                StartFragment_.super.recommendLevel(recommendedLevel);
            }
        }, 0);
    }

    @Override
    public void handleLinkCredentialError(final String errorMessage) {
        // Same main-thread dispatch as notifyLoggedIn.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                StartFragment_.super.handleLinkCredentialError(errorMessage);
            }
        }, 0);
    }

    @Override
    void logInWithFacebook() {
        // Same background dispatch and error reporting as getStudent.
        BackgroundExecutor.Task task = new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    // The Facebook step runs off the main thread here, just as in the settings
                    // login panel.
                    StartFragment_.super.logInWithFacebook();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        };
        BackgroundExecutor.execute(task);
    }

    @Override
    public void setLoginSettings(final UserDTO user) {
        // Same main-thread dispatch as notifyLoggedIn.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                StartFragment_.super.setLoginSettings(user);
            }
        }, 0);
    }

    @Override
    void registerFCM() {
        // Same background dispatch and error reporting as getStudent.
        BackgroundExecutor.Task task = new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    StartFragment_.super.registerFCM();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        };
        BackgroundExecutor.execute(task);
    }

    @Override
    public void startConnect() {
        // Same background dispatch and error reporting as getStudent.
        BackgroundExecutor.Task task = new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    // startConnect returns at once, and the Google connection work continues on
                    // the executor thread.
                    StartFragment_.super.startConnect();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        };
        BackgroundExecutor.execute(task);
    }

    @Override
    void loginWithoutUser() {
        // Same background dispatch and error reporting as getStudent.
        BackgroundExecutor.Task task = new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    // Uses the same executor dispatch as the provider logins. A Throwable here
                    // reaches the default uncaught-exception handler, not the caller.
                    StartFragment_.super.loginWithoutUser();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        };
        BackgroundExecutor.execute(task);
    }

    @Override
    public void notifyLoggedInAndRestartApp(final UserDTO user) {
        // Same main-thread dispatch as notifyLoggedIn.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                // Posted to the main thread, so the inherited restart step runs after the current
                // main-thread work is done.
                StartFragment_.super.notifyLoggedInAndRestartApp(user);
            }
        }, 0);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, StartFragment>
    {


        @Override
        public StartFragment build() {
            // build() creates the generated subclass, so injection and thread dispatch take
            // effect, but it returns the base type.
            StartFragment_ fragment_ = new StartFragment_();
            // The builder's bundle becomes the arguments that injectFragmentArguments_ reads in
            // onCreate. Keys never set here leave their fields at default values.
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ stateParam(State stateParam) {
            // The enum travels as a Serializable; a null value still stores the key.
            args.putSerializable(STATE_PARAM_ARG, stateParam);
            // Returning this lets the setters be chained in any order. Calling the same setter
            // twice keeps the later value, because the bundle entry is overwritten.
            return this;
        }

        public FragmentBuilder_ visitorClassification(String visitorClassification) {
            // A null value still stores the key, so visitorClassification becomes null instead of
            // keeping its default.
            args.putString(VISITOR_CLASSIFICATION_ARG, visitorClassification);
            return this;
        }

        public FragmentBuilder_ skipTutorial(boolean skipTutorial) {
            // Without this call the key is absent and skipTutorial keeps its initial value.
            // Calling skipTutorial(false) stores the key, so the field is explicitly set to false.
            args.putBoolean(SKIP_TUTORIAL_ARG, skipTutorial);
            return this;
        }

    }

}
