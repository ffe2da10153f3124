/*
 * Wraps the settings login panel so its collaborators, buttons and thread rules are in place
 * before it is used. onCreate installs this instance's notifier, fills app and the managers from
 * the attached activity, and then runs the inherited onCreate. onViewCreated then drives
 * onViewChanged, which binds the two buttons and calls initBase and init. The network-side steps
 * logInWithFacebook, startConnect, loginWithoutUser and registerFCM run on a BackgroundExecutor
 * thread. The result handlers notifyLoggedIn, handleLinkCredentialError, setLoginSettings and
 * notifyLoggedInAndRestartApp are posted to the main thread, so a login that finishes in the
 * background can still update views.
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
import com.application.xeropan.net.WebServerService_;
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
 * Subclass of SettingsLoginFragment that fills the injected fields, binds the views and moves the
 * annotated methods onto background or main threads. Create instances through builder().
 */
public final class SettingsLoginFragment_ extends SettingsLoginFragment implements HasViews, OnViewChangedListener {

    /**
     * Per-instance notifier. init_ registers this fragment with it, and onViewCreated fires it,
     * which is how onViewChanged gets called once for each created view.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * The root view from onCreateView. While it is null, internalFindViewById returns null for
     * every id.
     */
    private View contentView_;

    /**
     * Only build() on the returned builder creates a SettingsLoginFragment_, so only fragments
     * made this way get the injection and thread dispatch below. A plain new
     * SettingsLoginFragment() has neither.
     */
    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // registerOnViewChangedListener in init_ attaches to whichever notifier is installed at
        // that moment. This one is therefore swapped in while init_ runs, and the previous one is
        // put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // init_ comes first so that app and the managers are already set when the inherited
        // onCreate runs.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The application instance comes from its singleton rather than from the activity.
        app = XeropanApplication_.getInstance();
        // The managers are built from getActivity(), so the fragment must be attached when
        // onCreate runs.
        notificationHelper = NotificationHelper_.getInstance_(getActivity());
        userActionManager = UserActionManager_.getInstance_(getActivity());
        audioManager = XAudioManager_.getInstance_(getActivity());
        webServerService = WebServerService_.getInstance_(getActivity());
        googleApiManager = GoogleApiManager_.getInstance_(getActivity());
        googleContactsManager = GoogleContactsManager_.getInstance_(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            contentView_ = inflater.inflate(R.layout.fragment_settings_login, container, false);
        }
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged on this fragment after the inherited onViewCreated has finished.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With the buttons cleared, disableButtons and resetButtons in the base class do nothing
        // until the next view is bound.
        contentView_ = null;
        settingsFacebookLoginButton = null;
        settingsGoogleLoginButton = null;
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        } else {
            return contentView_.findViewById(id);
        }
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // init calls bind on both buttons without a null check, so both ids must exist in
        // fragment_settings_login.
        settingsFacebookLoginButton = hasViews.internalFindViewById(R.id.settingsFacebookLoginButton);
        settingsGoogleLoginButton = hasViews.internalFindViewById(R.id.settingsGoogleLoginButton);
        // initBase runs before init, and both only after every view field is bound.
        initBase();
        init();
    }

    @Override
    void logInWithFacebook() {
        // facebookLogin has already shown the loading overlay and disabled the buttons on the
        // calling thread. The Facebook step itself runs here, and this call returns at once.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    SettingsLoginFragment_.super.logInWithFacebook();
                } catch (Throwable e) {
                    // Any Throwable is passed to the default uncaught-exception handler instead of
                    // being dropped by the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void startConnect() {
        // Uses the same background dispatch as logInWithFacebook. googleLogin reaches this call
        // after disabling the buttons.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    SettingsLoginFragment_.super.startConnect();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void loginWithoutUser() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    SettingsLoginFragment_.super.loginWithoutUser();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void registerFCM() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    SettingsLoginFragment_.super.registerFCM();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void notifyLoggedIn(final UserDTO user) {
        // The inherited notifyLoggedIn touches views and app state, so it is posted to the main
        // thread. It returns early if getXActivity() has become null by the time it runs.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SettingsLoginFragment_.super.notifyLoggedIn(user);
            }
        }, 0L);
    }

    @Override
    public void handleLinkCredentialError(final String errorMessage) {
        // Posted to the main thread like notifyLoggedIn. The inherited body hides the overlay only
        // when an activity is present, then re-enables the buttons.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SettingsLoginFragment_.super.handleLinkCredentialError(errorMessage);
            }
        }, 0L);
    }

    @Override
    public void setLoginSettings(final UserDTO user) {
        // Also posted to the main thread. The inherited notifyLoggedIn calls it after storing the
        // token and the user.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SettingsLoginFragment_.super.setLoginSettings(user);
            }
        }, 0L);
    }

    @Override
    public void notifyLoggedInAndRestartApp(final UserDTO user) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SettingsLoginFragment_.super.notifyLoggedInAndRestartApp(user);
            }
        }, 0L);
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, SettingsLoginFragment> {

        @Override
        public SettingsLoginFragment build() {
            SettingsLoginFragment_ fragment_ = new SettingsLoginFragment_();
            // The builder's bundle becomes the fragment's arguments. This class reads no arguments
            // from it.
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
