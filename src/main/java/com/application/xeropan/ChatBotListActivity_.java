/*
 * Wires ChatBotListActivity around its own onCreate. Helper singletons and services are assigned,
 * intent extras and saved camera state are read, and once the layout is set, every view and both
 * fragments are looked up before setupBase and init run. Methods of the parent are rerouted by
 * thread: the view-facing ones are queued on the main thread, while the loading and server ones
 * run on BackgroundExecutor, where any throwable is passed to the default uncaught exception
 * handler. The static intent methods return a builder that writes extras under the same keys
 * injectExtras_ reads.
 */
package com.application.xeropan;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import androidx.core.app.ActivityCompat;
import com.application.xeropan.R;
import com.application.xeropan.android.XeropanApplication_;
import com.application.xeropan.classroom.net.ClassRoomChatWebServerService_;
import com.application.xeropan.classroom.net.ClassRoomWebServerService_;
import com.application.xeropan.core.XAudioManager_;
import com.application.xeropan.fragments.GrammarListFragment;
import com.application.xeropan.fragments.TitleBar;
import com.application.xeropan.models.dto.ChatBotGroupsDTO;
import com.application.xeropan.models.dto.NotificationDTO;
import com.application.xeropan.models.dto.OptionsDTO;
import com.application.xeropan.models.dto.ProfileDTO;
import com.application.xeropan.modules.ChatBotGroupDataProvider_;
import com.application.xeropan.modules.LessonManager_;
import com.application.xeropan.modules.tooltip.TooltipManager_;
import com.application.xeropan.net.WebServerService_;
import com.application.xeropan.tests.view.GrammarSearchEmptyView;
import com.application.xeropan.utils.ErrorDialogHelper_;
import com.application.xeropan.utils.NotificationHelper_;
import com.application.xeropan.utils.ScrollStateSwitcherViewPager;
import com.application.xeropan.utils.UserActionManager_;
import com.application.xeropan.views.PulseLoadingView;
import com.google.android.material.appbar.AppBarLayout;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import java.util.ArrayList;
import java.util.List;
import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import retrofit.Callback;

/**
 * Subclass that does the wiring for ChatBotListActivity: services and beans, the level extra,
 * views and fragments of the layout, and the main-thread/background routing of its loading
 * methods. Start it through intent(...).level(int).
 */
public final class ChatBotListActivity_ extends ChatBotListActivity implements HasViews, OnViewChangedListener {

    /**
     * These keys are shared by injectExtras_ and the builder's setters, so renaming one on one
     * side only would silently drop that extra.
     */
    public static final String NOTIFICATION_ID_FROM_PUSH_EXTRA = "notificationIdFromPush";
    public static final String NOTCH_HEIGHT_EXTRA = "notchHeight";
    public static final String PUSH_NOTIFICATION_ID_EXTRA = "notification_id_key";
    public static final String CHAT_PUSH_ID_EXTRA = "chat_push_id_key";
    /**
     * Written by level(int) and copied into the level field when present.
     */
    public static final String LEVEL_EXTRA = "level";
    /**
     * Collects the view listeners registered during init_. onCreate installs it as the current
     * notifier only for that span.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installing this notifier first makes the registration in init_ land here rather than on
        // whatever notifier was current. The previous notifier is put back right after
        // super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Services, extras and saved state are set before super.onCreate, so the parent's onCreate
        // can already use them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set only after the parent's onCreate. The overridden setContentView then
        // fires onViewChanged, which binds the views and calls init.
        setContentView(R.layout.activity_grammar);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = XeropanApplication_.getInstance();
        notificationHelper = NotificationHelper_.getInstance_(this);
        userActionManager = UserActionManager_.getInstance_(this);
        audioManager = XAudioManager_.getInstance_(this);
        webServerService = WebServerService_.getInstance_(this);
        classRoomWebServerService = ClassRoomWebServerService_.getInstance_(this);
        classRoomChatService = ClassRoomChatWebServerService_.getInstance_(this);
        errorDialogHelper = ErrorDialogHelper_.getInstance_(this);
        lessonManager = LessonManager_.getInstance_(this);
        dataProvider = ChatBotGroupDataProvider_.getInstance_(this);
        tooltipManager = TooltipManager_.getInstance_(this);
        // Extras are read before saved state; the two touch different fields, so their order does
        // not decide any value.
        injectExtras_();
        restoreSavedInstanceState_(savedInstanceState);
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // An intent without extras leaves every injected field at its initial value.
        if (extras_ != null) {
            // containsKey guards each read because getInt returns 0 for a missing key, which would
            // overwrite a field's default.
            if (extras_.containsKey(NOTIFICATION_ID_FROM_PUSH_EXTRA)) {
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
            if (extras_.containsKey(LEVEL_EXTRA)) {
                level = extras_.getInt(LEVEL_EXTRA);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The two camera fields are kept across recreation; their keys must match the ones
        // restoreSavedInstanceState_ reads.
        outState.putBoolean("cameraLaunched", cameraLaunched);
        outState.putString("currentPhotoPath", currentPhotoPath);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // A first start has no bundle and keeps the fields' defaults. With a bundle, both fields
        // are overwritten, and a missing key gives false or null.
        if (savedInstanceState == null) {
            return;
        }
        cameraLaunched = savedInstanceState.getBoolean("cameraLaunched");
        currentPhotoPath = savedInstanceState.getString("currentPhotoPath");
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // All three setContentView variants notify the listeners, so any later layout change
        // triggers onViewChanged again and rebinds the views.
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

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Extras of the new intent are injected again. For example, a new level extra replaces the
        // current level, while fields whose key is absent keep their values.
        injectExtras_();
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is not checked here; the explicit casts in onViewChanged would throw
        // ClassCastException if the layout held a view of another type under an id.
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // findViewById gives null for an id the current layout lacks, so each field is only as
        // complete as activity_grammar.
        root = (RelativeLayout) hasViews.internalFindViewById(R.id.root);
        searchResultContainer = (RelativeLayout) hasViews.internalFindViewById(R.id.searchResultContainer);
        titleBarContainer = (FrameLayout) hasViews.internalFindViewById(R.id.titleBarContainer);
        smartTabLayout = (SmartTabLayout) hasViews.internalFindViewById(R.id.smartTabLayout);
        viewPager = (ScrollStateSwitcherViewPager) hasViews.internalFindViewById(R.id.viewPager);
        tooltipContainer = (FrameLayout) hasViews.internalFindViewById(R.id.tooltipContainer);
        searchEmptyView = (GrammarSearchEmptyView) hasViews.internalFindViewById(R.id.searchEmptyView);
        appBarLayout = (AppBarLayout) hasViews.internalFindViewById(R.id.appBarLayout);
        multiPageLayout = (RelativeLayout) hasViews.internalFindViewById(R.id.multiPageLayout);
        singlePageLayout = (RelativeLayout) hasViews.internalFindViewById(R.id.singlePageLayout);
        shopContainer = (RelativeLayout) hasViews.internalFindViewById(R.id.shopContainer);
        // Both fragments are looked up through the support fragment manager, so they must be
        // declared in the layout under these ids.
        titleBar = (TitleBar) getSupportFragmentManager().findFragmentById(R.id.titleBar);
        searchResultsFragment = (GrammarListFragment) getSupportFragmentManager().findFragmentById(R.id.searchResultsFragment);
        // setupBase runs before init, and both run only after every view and fragment field above
        // is set.
        setupBase();
        init();
    }

    @Override
    public  void checkNotifications() {
        // Queued on the main thread with no delay, so it may run after the caller returns even
        // when the caller is already on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                // ChatBotListActivity_.super reaches the parent's code; calling this class's own
                // method here would just queue the call again.
                ChatBotListActivity_.super.checkNotifications();
            }
        }, 0L);
    }

    @Override
    public  void showNotification(final NotificationDTO notificationDTO) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                // The argument is captured as a final local, so the queued runnable sees the value
                // passed at call time.
                ChatBotListActivity_.super.showNotification(notificationDTO);
            }
        }, 0L);
    }

    @Override
    public  void showPushes() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ChatBotListActivity_.super.showPushes();
            }
        }, 0L);
    }

    @Override
    public  void hideFullScreenLoading(final PulseLoadingView.DoneCallback doneCallback, final boolean callbackOnEnd) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                // doneCallback and callbackOnEnd are handed through unchanged; the wrapper adds
                // only the move to the main thread.
                ChatBotListActivity_.super.hideFullScreenLoading(doneCallback, callbackOnEnd);
            }
        }, 0L);
    }

    @Override
    public  void hideXLoading(final PulseLoadingView.DoneCallback doneCallback, final boolean callbackOnEnd) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ChatBotListActivity_.super.hideXLoading(doneCallback, callbackOnEnd);
            }
        }, 0L);
    }

    @Override
    public  void showFullScreenLoading(final int animationDuration, final float alpha) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                // Duration and alpha travel with the runnable, so the values of this call are used
                // even if another call follows before it runs.
                ChatBotListActivity_.super.showFullScreenLoading(animationDuration, alpha);
            }
        }, 0L);
    }

    @Override
    void fillSkeleton(final List<ChatBotGroupsDTO> result) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                // The list reference is passed on as is, so changes made to it before the runnable
                // runs are seen by the parent.
                ChatBotListActivity_.super.fillSkeleton(result);
            }
        }, 0L);
    }

    @Override
    void fillLevel(final int resultPosition, final ChatBotGroupsDTO result) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                // Position and group stay paired in one runnable, so each level is filled with its
                // own position.
                ChatBotListActivity_.super.fillLevel(resultPosition, result);
            }
        }, 0L);
    }

    @Override
    protected  void openAllLessons() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                // The wrapper keeps the parent's protected visibility while adding the thread
                // switch.
                ChatBotListActivity_.super.openAllLessons();
            }
        }, 0L);
    }

    @Override
    public  void fetchPushMessages(final ArrayList<Integer> pushMessages) {
        // Runs the parent's method on BackgroundExecutor with no delay and an empty id and serial,
        // the same setup as every background wrapper here.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ChatBotListActivity_.super.fetchPushMessages(pushMessages);
                } catch (Throwable e) {
                    // Any throwable, errors included, goes to the default uncaught exception
                    // handler of the current thread, so a background failure is reported rather
                    // than lost in the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public  void setOption(final String name, final String val, final Callback<OptionsDTO> callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    // The string overload. The callback is passed as given and is reached only
                    // from the parent's code on the background thread.
                    ChatBotListActivity_.super.setOption(name, val, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public  void setOption(final String name, final int val, final Callback<OptionsDTO> callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    // The int overload, routed in the same way as the string one.
                    ChatBotListActivity_.super.setOption(name, val, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public  void endTutorial(final Callback<ProfileDTO> callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    // The callback goes to the parent's endTutorial unchanged, on the background
                    // thread.
                    ChatBotListActivity_.super.endTutorial(callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public  void fetchPage(final int position) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    // The page position is captured at call time and reaches the parent's
                    // fetchPage unchanged.
                    ChatBotListActivity_.super.fetchPage(position);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void fetchSkeleton() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    // Like the other background wrappers, a throwable from the skeleton fetch ends
                    // up with the default uncaught exception handler.
                    ChatBotListActivity_.super.fetchSkeleton();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Three entry points, one for each kind of caller. The fragment variants make the builder
     * remember the fragment so that results return to it.
     */
    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    public static IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {
        /**
         * At most one of the two is set, depending on which constructor was used; startForResult
         * checks them in order.
         */
        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ChatBotListActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment must be attached, because its activity becomes the context of the
            // intent.
            super(fragment.getActivity(), ChatBotListActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ChatBotListActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The starter is chosen in this order: support fragment, then platform fragment, then
            // an activity context, then any other context.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
            } else if (fragment_ != null) {
                fragment_.startActivityForResult(intent, requestCode, lastOptions);
            } else if (context instanceof Activity) {
                ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
            } else {
                // A context that is not an activity cannot receive a result, so it starts the
                // activity plainly and the request code is dropped.
                context.startActivity(intent, lastOptions);
            }
            // The returned object wraps the same context used to start the activity.
            return new PostActivityStarter(context);
        }

        public IntentBuilder_ notificationIdFromPush(int notificationIdFromPush) {
            // Written as an int and read back with getInt, so both sides must keep the int type.
            return super.extra(NOTIFICATION_ID_FROM_PUSH_EXTRA, notificationIdFromPush);
        }

        public IntentBuilder_ notchHeight(int notchHeight) {
            return super.extra(NOTCH_HEIGHT_EXTRA, notchHeight);
        }

        public IntentBuilder_ pushNotificationId(int pushNotificationId) {
            return super.extra(PUSH_NOTIFICATION_ID_EXTRA, pushNotificationId);
        }

        public IntentBuilder_ chatPushId(int chatPushId) {
            return super.extra(CHAT_PUSH_ID_EXTRA, chatPushId);
        }

        public IntentBuilder_ level(int level) {
            // For example, level(3) puts 3 under "level", and injectExtras_ copies it into the
            // level field in init_.
            return super.extra(LEVEL_EXTRA, level);
        }

    }
}
