/*
 * Extends UxProfileLoginFragment with the wiring it relies on. onCreate reads the fragment
 * arguments into fields and looks up shared services. onViewCreated finds the child views by id
 * and then runs initBase and init, and onDestroyView drops those view references. Nine methods are
 * overridden only to change threads: five send the parent implementation to BackgroundExecutor and
 * four post it to the main thread through UiThreadExecutor, so each returns before the work runs.
 * The nested builder packs six argument keys into a Bundle that injectFragmentArguments_ later
 * reads back.
 */
package com.application.xeropan.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.application.xeropan.R;
import com.application.xeropan.android.XeropanApplication_;
import com.application.xeropan.models.dto.UserDTO;
import com.application.xeropan.net.WebServerService_;
import com.application.xeropan.utils.GoogleApiManager_;
import com.application.xeropan.utils.GoogleContactsManager_;
import com.application.xeropan.utils.UserActionManager_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UxProfileLoginFragment_
    extends UxProfileLoginFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Bundle keys shared by FragmentBuilder_, which writes them, and injectFragmentArguments_,
     * which reads them. Renaming a key on only one side leaves the field at its default without
     * any error.
     */
    public final static String VISITOR_CLASSIFICATION_ARG = "visitorClassification";
    public final static String SKIP_TUTORIAL_ARG = "skipTutorial";
    public final static String OPENED_BY_DEFAULT_ARG = "openedByDefault";
    public final static String CLOSE_BY_LOGIN_ATTEMPT_ARG = "closeByLoginAttempt";
    public final static String HIDE_TEXT_ARG = "hideText";
    public final static String WITH_DIVIDER_ARG = "withDivider";
    /**
     * Notifier owned by this fragment; onViewCreated fires it to trigger onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root view from onCreateView. It is null before that call and after onDestroyView, which
     * internalFindViewById relies on.
     */
    private View contentView_;

    /**
     * Entry point for creating the fragment with arguments, for example
     * builder().skipTutorial(true).build().
     */
    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier current while init_ and super.onCreate run, so the
        // registration in init_ lands on it. The previous notifier is restored afterwards so outer
        // components keep theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so arguments and services are already set if the parent's
        // onCreate reads them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Runs on every onCreate, so after recreation the fields are filled again from the
        // retained arguments Bundle.
        injectFragmentArguments_();
        app = XeropanApplication_.getInstance();
        // These lookups pass getActivity(), so they depend on the fragment being attached to its
        // activity during onCreate.
        webServerService = WebServerService_.getInstance_(getActivity());
        userActionManager = UserActionManager_.getInstance_(getActivity());
        googleApiManager = GoogleApiManager_.getInstance_(getActivity());
        googleContactsManager = GoogleContactsManager_.getInstance_(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the parent's view if it creates one. Only when it returns null is
        // fragment_ux_profile_login inflated, without attaching it to the container, so the
        // framework can add it.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_ux_profile_login, container, false);
        }
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Calls back into onViewChanged, after the parent's onViewCreated, to bind the views and
        // run the init methods.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears every view reference so the fragment holds no views between onDestroyView and the
        // next onCreateView. onViewChanged rebinds them when a new view is created.
        contentView_ = null;
        profileLoginRoot = null;
        uxFacebookLoginButton = null;
        uxGoogleLoginButton = null;
        footerText = null;
        contentRoot = null;
        divider = null;
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null instead of searching when no content view exists, so a lookup outside the
        // view's lifetime yields null rather than throwing.
        if (contentView_ == null) {
            return null;
        } else {
            return contentView_.findViewById(id);
        }
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field is null if the layout lacks that id.
        profileLoginRoot = hasViews.internalFindViewById(R.id.profileLoginRoot);
        uxFacebookLoginButton = hasViews.internalFindViewById(R.id.uxFacebookLoginButton);
        uxGoogleLoginButton = hasViews.internalFindViewById(R.id.uxGoogleLoginButton);
        footerText = hasViews.internalFindViewById(R.id.footerText);
        contentRoot = hasViews.internalFindViewById(R.id.contentRoot);
        divider = hasViews.internalFindViewById(R.id.divider);
        // initBase runs before init, and both run only after all six views are bound, each time a
        // new view is created.
        initBase();
        init();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // With no arguments, or a key that was never set, the field keeps its declared default.
        // For example, a builder that set only hideText(true) changes hideText and leaves the
        // other five fields untouched.
        if (args_ != null) {
            if (args_.containsKey(VISITOR_CLASSIFICATION_ARG)) {
                visitorClassification = args_.getString(VISITOR_CLASSIFICATION_ARG);
            }
            if (args_.containsKey(SKIP_TUTORIAL_ARG)) {
                skipTutorial = args_.getBoolean(SKIP_TUTORIAL_ARG);
            }
            if (args_.containsKey(OPENED_BY_DEFAULT_ARG)) {
                openedByDefault = args_.getBoolean(OPENED_BY_DEFAULT_ARG);
            }
            if (args_.containsKey(CLOSE_BY_LOGIN_ATTEMPT_ARG)) {
                closeByLoginAttempt = args_.getBoolean(CLOSE_BY_LOGIN_ATTEMPT_ARG);
            }
            if (args_.containsKey(HIDE_TEXT_ARG)) {
                hideText = args_.getBoolean(HIDE_TEXT_ARG);
            }
            if (args_.containsKey(WITH_DIVIDER_ARG)) {
                withDivider = args_.getBoolean(WITH_DIVIDER_ARG);
            }
        }
    }

    @Override
    void getStudent(final UserDTO user) {
        // Runs the parent's getStudent on a background thread. This call returns at once, so
        // callers cannot expect its effects yet.
        BackgroundExecutor.Task task = new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    UxProfileLoginFragment_.super.getStudent(user);
                } catch (Throwable e) {
                    // Forwards any failure to the default uncaught-exception handler, so errors
                    // from the background work are reported instead of vanishing inside the
                    // executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        };
        BackgroundExecutor.execute(task);
    }

    @Override
    public void notifyLoggedIn(final UserDTO user) {
        // Posts the parent's notifyLoggedIn to the main thread, so it can update views even when
        // this method is called from a background thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                UxProfileLoginFragment_.super.notifyLoggedIn(user);
            }
        }, 0);
    }

    @Override
    public void handleLinkCredentialError(final String errorMessage) {
        // Also runs on the main thread; errorMessage is captured as final and delivered unchanged.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                UxProfileLoginFragment_.super.handleLinkCredentialError(errorMessage);
            }
        }, 0);
    }

    @Override
    void logInWithFacebook() {
        // Same background pattern as getStudent: the parent's logInWithFacebook runs off the main
        // thread, and failures go to the default handler.
        BackgroundExecutor.Task task = new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    UxProfileLoginFragment_.super.logInWithFacebook();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        };
        BackgroundExecutor.execute(task);
    }

    @Override
    public void setLoginSettings(final UserDTO user) {
        // Posted to the main thread like notifyLoggedIn, so it may run after this method has
        // returned.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                UxProfileLoginFragment_.super.setLoginSettings(user);
            }
        }, 0);
    }

    @Override
    void registerFCM() {
        // Background execution as for getStudent, so registerFCM may still be running when this
        // returns.
        BackgroundExecutor.Task task = new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    UxProfileLoginFragment_.super.registerFCM();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        };
        BackgroundExecutor.execute(task);
    }

    @Override
    public void startConnect() {
        // startConnect also runs in the background, with failures routed to the default handler.
        BackgroundExecutor.Task task = new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    UxProfileLoginFragment_.super.startConnect();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        };
        BackgroundExecutor.execute(task);
    }

    @Override
    void loginWithoutUser() {
        // loginWithoutUser follows the same background pattern.
        BackgroundExecutor.Task task = new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    UxProfileLoginFragment_.super.loginWithoutUser();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        };
        BackgroundExecutor.execute(task);
    }

    @Override
    public void notifyLoggedInAndRestartApp(final UserDTO user) {
        // Posted to the main thread, like the other notify methods, with user captured as final.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                UxProfileLoginFragment_.super.notifyLoggedInAndRestartApp(user);
            }
        }, 0);
    }

    /**
     * Collects arguments into the inherited args Bundle. Each setter returns the builder so calls
     * chain, and setting the same key twice keeps the last value.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, UxProfileLoginFragment>
    {


        @Override
        public UxProfileLoginFragment build() {
            // Instantiates this subclass rather than the parent, so the argument injection and
            // view binding above run. The result is typed as the parent.
            UxProfileLoginFragment_ fragment_ = new UxProfileLoginFragment_();
            // This Bundle becomes the fragment's arguments and is read back by
            // injectFragmentArguments_ during onCreate.
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ visitorClassification(String visitorClassification) {
            args.putString(VISITOR_CLASSIFICATION_ARG, visitorClassification);
            return this;
        }

        public FragmentBuilder_ skipTutorial(boolean skipTutorial) {
            args.putBoolean(SKIP_TUTORIAL_ARG, skipTutorial);
            return this;
        }

        public FragmentBuilder_ openedByDefault(boolean openedByDefault) {
            args.putBoolean(OPENED_BY_DEFAULT_ARG, openedByDefault);
            return this;
        }

        public FragmentBuilder_ closeByLoginAttempt(boolean closeByLoginAttempt) {
            args.putBoolean(CLOSE_BY_LOGIN_ATTEMPT_ARG, closeByLoginAttempt);
            return this;
        }

        public FragmentBuilder_ hideText(boolean hideText) {
            args.putBoolean(HIDE_TEXT_ARG, hideText);
            return this;
        }

        public FragmentBuilder_ withDivider(boolean withDivider) {
            args.putBoolean(WITH_DIVIDER_ARG, withDivider);
            return this;
        }

    }

}
