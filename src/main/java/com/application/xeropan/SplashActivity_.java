/*
 * Wires the launcher screen in a fixed order. onCreate installs a private view notifier, fills
 * singleton services, intent extras and saved state, runs the base onCreate, and then sets the
 * layout. Setting the layout triggers the notification that binds the view fields and calls
 * setupBase, and every later setContentView call repeats that binding. Many base methods are
 * overridden only to change the thread they run on: one group goes to the background executor and
 * the other is posted to the main thread, with arguments passed through unchanged. The nested
 * builder writes the same extra keys that injectExtras_ reads, so values set on it reach the
 * matching fields.
 */
package com.application.xeropan;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;

import com.application.xeropan.android.XeropanApplication_;
import com.application.xeropan.classroom.net.ClassRoomChatWebServerService_;
import com.application.xeropan.classroom.net.ClassRoomWebServerService_;
import com.application.xeropan.core.XAudioManager_;
import com.application.xeropan.models.dto.NotificationDTO;
import com.application.xeropan.models.dto.OptionsDTO;
import com.application.xeropan.models.dto.ProfileDTO;
import com.application.xeropan.models.dto.UpdateResponseDTO;
import com.application.xeropan.net.WebServerService_;
import com.application.xeropan.utils.ErrorDialogHelper_;
import com.application.xeropan.utils.NotificationHelper_;
import com.application.xeropan.utils.UserActionManager_;
import com.application.xeropan.views.PulseLoadingView;

import java.util.ArrayList;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import retrofit.Callback;

/**
 * Subclass of SplashActivity, the launcher screen, that fills in injected singletons, intent
 * extras, saved state and view fields, binds the update button, and moves selected base methods
 * onto a background thread or the UI thread. The manifest names this class.
 */
public final class SplashActivity_ extends SplashActivity implements HasViews, OnViewChangedListener {

    /**
     * These keys are shared by injectExtras_ and IntentBuilder_; renaming one on only one side
     * would leave its field untouched by the intent.
     */
    public final static String NOTIFICATION_ID_FROM_PUSH_EXTRA = "notificationIdFromPush";
    public final static String NOTCH_HEIGHT_EXTRA = "notchHeight";
    public final static String PUSH_NOTIFICATION_ID_EXTRA = "notification_id_key";
    public final static String CHAT_PUSH_ID_EXTRA = "chat_push_id_key";
    /**
     * Owned by this instance, so notifyViewChanged on it reaches only listeners registered while
     * it was the installed notifier.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier swap wraps init_ and super.onCreate, so the listener registered in init_
        // lands on this activity's notifier; the previous one is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before the base onCreate, so services, extras and restored fields are already
        // filled when the base implementation reads them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Set after super.onCreate, so the views are bound only once the base onCreate has run.
        setContentView(R.layout.activity_splash);
    }

    /**
     * Services first, then extras, then saved state, all before super.onCreate.
     */
    private void init_(Bundle savedInstanceState) {
        // Must happen before setContentView, because notifyViewChanged reaches only listeners that
        // are already registered.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = XeropanApplication_.getInstance();
        notificationHelper = NotificationHelper_.getInstance_(this);
        userActionManager = UserActionManager_.getInstance_(this);
        audioManager = XAudioManager_.getInstance_(this);
        webServerService = WebServerService_.getInstance_(this);
        classRoomWebServerService = ClassRoomWebServerService_.getInstance_(this);
        classRoomChatService = ClassRoomChatWebServerService_.getInstance_(this);
        errorDialogHelper = ErrorDialogHelper_.getInstance_(this);
        injectExtras_();
        // Runs after the extras are injected; the saved-state keys and the extra keys do not
        // overlap, so neither step overwrites the other.
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Keys absent from the new intent leave the old values in place.
        super.setIntent(newIntent);
        // Fields are refreshed from the new intent right away, so code reading them after
        // setIntent sees the new values.
        injectExtras_();
    }

    private void injectExtras_() {
        // getExtras returns null for an intent without extras, and every extra-backed field then
        // keeps its current value.
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey(NOTIFICATION_ID_FROM_PUSH_EXTRA)) {
                // getInt is reached only for keys that are present, so the 0 it returns for a
                // missing key never overwrites a field; a present key holding a non-int value
                // still yields 0.
                notificationIdFromPush = extras_.getInt(NOTIFICATION_ID_FROM_PUSH_EXTRA);
            }
            if (extras_.containsKey(NOTCH_HEIGHT_EXTRA)) {
                notchHeight = extras_.getInt(NOTCH_HEIGHT_EXTRA);
            }
            if (extras_.containsKey(PUSH_NOTIFICATION_ID_EXTRA)) {
                pushNotificationId = extras_.getInt(PUSH_NOTIFICATION_ID_EXTRA);
            }
            if (extras_.containsKey(CHAT_PUSH_ID_EXTRA)) {
                chatPushId = extras_.getInt(CHAT_PUSH_ID_EXTRA);
            }
        }
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // A first launch has no saved Bundle, so both fields keep their initial values; only a
        // recreated activity restores them.
        if (savedInstanceState == null) {
            return;
        }
        // Keys must match those written in onSaveInstanceState.
        cameraLaunched = savedInstanceState.getBoolean("cameraLaunched");
        // getString yields null when the key is absent, so a restored path may be null even when
        // the flag is true.
        currentPhotoPath = savedInstanceState.getString("currentPhotoPath");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // super runs first, so the framework's view state goes into the Bundle before these two
        // fields are added.
        super.onSaveInstanceState(outState);
        outState.putBoolean("cameraLaunched", cameraLaunched);
        outState.putString("currentPhotoPath", currentPhotoPath);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifies only after the layout is in place, so onViewChanged can find the new views. All
        // three overloads do this, so every way of setting content rebinds the fields and reruns
        // setupBase.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * findViewById returns null for an id that is not in the current layout; onViewChanged stores
     * that null without error, because casting null succeeds.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a wrong T fails at the caller.
        return (T) findViewById(id);
    }

    /**
     * Binds the views and the update button, then runs setupBase(). init() is not run here: the
     * activity runs it from onStart.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        // A layout element whose type differs from its field's type throws ClassCastException
        // here; a missing id just leaves the field null. Only the update button is null-checked
        // before use.
        loginFragment = ((RelativeLayout) hasViews.internalFindViewById(R.id.loginFragment));
        xeropanTitleImage = ((ImageView) hasViews.internalFindViewById(R.id.xeropanTitleImage));
        splashContainer = ((ConstraintLayout) hasViews.internalFindViewById(R.id.splashContainer));
        loadingContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.loadingContainer));
        loadingText = ((TextView) hasViews.internalFindViewById(R.id.loadingText));
        root = ((RelativeLayout) hasViews.internalFindViewById(R.id.root));
        updateContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.updateContainer));
        updateDetails = ((TextView) hasViews.internalFindViewById(R.id.updateDetails));
        updateAvailableTitle = ((TextView) hasViews.internalFindViewById(R.id.updateAvailableTitle));
        View view_updateButton = hasViews.internalFindViewById(R.id.updateButton);
        if (view_updateButton != null) {
            // The anonymous listener holds this activity. A new listener replaces the old one each
            // time the content view changes, so a click still calls updateButtonClicked exactly
            // once.
            view_updateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SplashActivity_.this.updateButtonClicked();
                }
            });
        }
        // Runs only after every field above is bound, so setupBase can use them; it runs again on
        // each later content change.
        setupBase();
    }

    // region Background work: the base method runs on the background executor and this call
    // returns at once. A Throwable goes to the default uncaught handler.

    @Override
    protected void checkForUpdates(final Callback<UpdateResponseDTO> callback) {
        // The task is queued with no delay, and this method returns before the update check
        // starts; the callback reference is handed through unchanged.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    // The super call reaches the base implementation; calling checkForUpdates on
                    // this instance instead would queue yet another task and never do the work.
                    SplashActivity_.super.checkForUpdates(callback);
                } catch (Throwable e) {
                    // Any failure, including an Error, is forwarded to the process-wide default
                    // handler instead of escaping the task.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void checkIsEuropeanCountry() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    SplashActivity_.super.checkIsEuropeanCountry();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void classifyVisitor() {
        // Runs the base classifyVisitor off the calling thread; any work the caller needs after it
        // must be triggered from inside the base method, since this returns immediately.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    SplashActivity_.super.classifyVisitor();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void downloadUser() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    SplashActivity_.super.downloadUser();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void getStudentById(final ProfileDTO profileDTO) {
        // The task captures the same ProfileDTO reference, not a copy, so changes the caller makes
        // before the task runs are visible to the base method.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    SplashActivity_.super.getStudentById(profileDTO);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void trackAppOpen() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    SplashActivity_.super.trackAppOpen();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void updateNotificationStatus(final int notificationId) {
        // notificationId is captured as an int value when the task is built, so later changes by
        // the caller cannot affect it.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    SplashActivity_.super.updateNotificationStatus(notificationId);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void fetchPushMessages(final ArrayList<Integer> ids) {
        // The list is captured, not copied; adding to or clearing it after this call changes what
        // the base method sees when the task runs.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    SplashActivity_.super.fetchPushMessages(ids);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void setOption(final String id, final String value, final Callback<OptionsDTO> optionsCallback) {
        // The two setOption overloads differ only in the type of value. Java picks one by the
        // static type at the call site, and each reaches its matching base overload.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    SplashActivity_.super.setOption(id, value, optionsCallback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void setOption(final String id, final int value, final Callback<OptionsDTO> optionsCallback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    SplashActivity_.super.setOption(id, value, optionsCallback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void endTutorial(final Callback<ProfileDTO> profileDTOCallback) {
        // The callback is passed to the base method on the background thread; any move back to the
        // main thread is left to the base method.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    SplashActivity_.super.endTutorial(profileDTOCallback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    // endregion

    // region UI thread: the base method is queued to the main thread, so these may be called from
    // background work.

    @Override
    public void hideXLoading() {
        // The call is posted to the main thread's queue, so it returns before the base method
        // runs, even when it is made on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                // super is needed here for the same reason as in the background wrappers; calling
                // hideXLoading on this instance would post again on every run.
                SplashActivity_.super.hideXLoading();
            }
        }, 0L);
    }

    @Override
    public void showXLoading() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SplashActivity_.super.showXLoading();
            }
        }, 0L);
    }

    @Override
    void setupSplashscreen(final boolean isUpdateAvailable) {
        // isUpdateAvailable is captured as a value when the Runnable is built, so the base method
        // sees the value from this call.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SplashActivity_.super.setupSplashscreen(isUpdateAvailable);
            }
        }, 0L);
    }

    @Override
    public void showLanguageAndLevelChooser() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SplashActivity_.super.showLanguageAndLevelChooser();
            }
        }, 0L);
    }

    @Override
    public void showLogin() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SplashActivity_.super.showLogin();
            }
        }, 0L);
    }

    @Override
    public void showProOffer() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SplashActivity_.super.showProOffer();
            }
        }, 0L);
    }

    @Override
    public void startGame(final boolean silent) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                // silent is fixed at call time; the base startGame runs later on the main thread
                // with that value.
                SplashActivity_.super.startGame(silent);
            }
        }, 0L);
    }

    @Override
    public void checkNotifications() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SplashActivity_.super.checkNotifications();
            }
        }, 0L);
    }

    @Override
    public void showNotification(final NotificationDTO notification) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                // The object captured is the caller's own NotificationDTO, so its state is read
                // when the Runnable runs, which may be after the caller has changed it.
                SplashActivity_.super.showNotification(notification);
            }
        }, 0L);
    }

    @Override
    public void showPushes() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SplashActivity_.super.showPushes();
            }
        }, 0L);
    }

    /**
     * This overload is wrapped separately from the no-argument hideXLoading, so both forms are
     * posted to the main thread.
     */
    @Override
    public void hideXLoading(final PulseLoadingView.DoneCallback callback, final boolean force) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SplashActivity_.super.hideXLoading(callback, force);
            }
        }, 0L);
    }

    @Override
    public void showFullScreenLoading(final int fadeInDuration, final float alpha) {
        // fadeInDuration and alpha are copied as primitives at call time.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SplashActivity_.super.showFullScreenLoading(fadeInDuration, alpha);
            }
        }, 0L);
    }

    @Override
    public void hideFullScreenLoading(final PulseLoadingView.DoneCallback callback, final boolean force) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SplashActivity_.super.hideFullScreenLoading(callback, force);
            }
        }, 0L);
    }

    // endregion

    public static SplashActivity_.IntentBuilder_ intent(Context context) {
        // Targets this subclass so the started screen gets the generated wiring; starting the base
        // SplashActivity class directly would skip the injection and view binding.
        return new SplashActivity_.IntentBuilder_(context);
    }

    /**
     * The fragment is kept so that a later startForResult delivers the result to that fragment.
     */
    public static SplashActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new SplashActivity_.IntentBuilder_(supportFragment);
    }

    public static SplashActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new SplashActivity_.IntentBuilder_(fragment);
    }

    /**
     * The fragment constructors take the context from fragment.getActivity(), so they must be
     * called while the fragment is attached.
     */
    public static class IntentBuilder_ extends ActivityIntentBuilder<SplashActivity_.IntentBuilder_> {

        /**
         * At most one of these fields is set, depending on the constructor used; both stay null
         * for the Context constructor.
         */
        private androidx.fragment.app.Fragment fragmentSupport_;
        private Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, SplashActivity_.class);
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            // getActivity is read once here, so the builder keeps that context even if the
            // fragment later detaches.
            super(fragment.getActivity(), SplashActivity_.class);
            fragmentSupport_ = fragment;
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), SplashActivity_.class);
            fragment_ = fragment;
        }

        public SplashActivity_.IntentBuilder_ notificationIdFromPush(int notificationIdFromPush) {
            // Returns this builder, typed through the generic base, so the extra setters can be
            // chained.
            return super.extra(NOTIFICATION_ID_FROM_PUSH_EXTRA, notificationIdFromPush);
        }

        public SplashActivity_.IntentBuilder_ notchHeight(int notchHeight) {
            return super.extra(NOTCH_HEIGHT_EXTRA, notchHeight);
        }

        public SplashActivity_.IntentBuilder_ pushNotificationId(int pushNotificationId) {
            return super.extra(PUSH_NOTIFICATION_ID_EXTRA, pushNotificationId);
        }

        public SplashActivity_.IntentBuilder_ chatPushId(int chatPushId) {
            return super.extra(CHAT_PUSH_ID_EXTRA, chatPushId);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Support fragment, then framework fragment, then an Activity context; a non-Activity
            // context cannot receive a result, so requestCode is unused there.
            if (fragmentSupport_ != null) {
                // intent and lastOptions are base-builder fields filled by earlier extra and
                // options calls.
                fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
            } else if (fragment_ != null) {
                fragment_.startActivityForResult(intent, requestCode, lastOptions);
            } else if (context instanceof Activity) {
                // With an Activity context, the result is delivered to that activity's
                // onActivityResult under requestCode.
                ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
            // Wraps the same context used to start the activity, so a follow-up call can be
            // chained after the start.
            return new PostActivityStarter(context);
        }
    }
}
