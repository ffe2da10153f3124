/*
 * Prepares ClassRoomPagerActivity before and after its own lifecycle code runs. It injects helper
 * services, intent extras and saved state ahead of the superclass onCreate, binds views once the
 * layout is set, and moves a set of superclass methods onto background or UI threads. Control
 * passes from onCreate through init_ to setContentView, whose notifier calls onViewChanged; that
 * binds the views and then calls setupBase and init. Intent extras and saved state write the same
 * superclass fields, and saved state is applied last. The nested IntentBuilder_ writes the same
 * extra keys that injectExtras_ reads, and it starts the activity from a context or a fragment.
 */
package com.application.xeropan.classroom.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.application.xeropan.R;
import com.application.xeropan.android.XeropanApplication_;
import com.application.xeropan.classroom.model.ClassRoom;
import com.application.xeropan.classroom.net.ClassRoomChatWebServerService_;
import com.application.xeropan.classroom.net.ClassRoomWebServerService_;
import com.application.xeropan.core.XAudioManager_;
import com.application.xeropan.fragments.TitleBar;
import com.application.xeropan.models.dto.NotificationDTO;
import com.application.xeropan.models.dto.OptionsDTO;
import com.application.xeropan.models.dto.ProfileDTO;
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
 * Final subclass that the intent builder targets, so launching through intent(...) always runs
 * this injection and threading layer on top of the superclass.
 */
public final class ClassRoomPagerActivity_
  extends ClassRoomPagerActivity
  implements HasViews, OnViewChangedListener
{

    /**
     * Extra keys shared by injectExtras_ and IntentBuilder_. CLASS_ROOM_EXTRA is also the
     * saved-state key for classRoom, so renaming it changes both the intent contract and the
     * restore path.
     */
    public final static String OPENED_FROM_ISLAND_EXTRA = "openedFromIsland";
    public final static String CHAT_PUSH_ID_EXTRA = "chat_push_id_key";
    public final static String NOTCH_HEIGHT_EXTRA = "notchHeight";
    public final static String PUSH_NOTIFICATION_ID_EXTRA = "notification_id_key";
    public final static String CLASS_ROOM_EXTRA = "classRoom";
    public final static String NOTIFICATION_ID_FROM_PUSH_EXTRA = "notificationIdFromPush";
    public final static String STARTING_PAGE_EXTRA = "startingPage";
    /**
     * Collects this activity as a listener during onCreate and fires onViewChanged each time a
     * content view is set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes onViewChangedNotifier_ the current notifier so that the registration in init_
        // lands on it. The previous notifier is put back once super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Injection runs before super.onCreate, so the superclass onCreate already sees the
        // services, the extras and any restored state.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout triggers onViewChanged, so view binding, setupBase and init run as
        // the last step of onCreate.
        setContentView(R.layout.activity_classroom_pager);
    }

    /**
     * The order matters: extras are read before saved state, so a classRoom restored from the
     * bundle replaces the one passed in the intent.
     */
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
        injectExtras_();
        restoreSavedInstanceState_(savedInstanceState);
    }

    /**
     * Each field is assigned only when its key is present, so an absent key leaves the field at
     * its current value, and a missing extras bundle changes nothing. For example, an intent built
     * with only startingPage(2) sets startingPage to 2 and leaves classRoom untouched.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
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
            if (extras_.containsKey(CLASS_ROOM_EXTRA)) {
                // The cast expects a ClassRoom under this key, which is what the builder's
                // classRoom() puts there.
                classRoom = ((ClassRoom) extras_.getSerializable(CLASS_ROOM_EXTRA));
            }
            if (extras_.containsKey(STARTING_PAGE_EXTRA)) {
                startingPage = extras_.getInt(STARTING_PAGE_EXTRA);
            }
            if (extras_.containsKey(OPENED_FROM_ISLAND_EXTRA)) {
                openedFromIsland = extras_.getBoolean(OPENED_FROM_ISLAND_EXTRA);
            }
        }
    }

    /**
     * Rereads the extras whenever the intent is replaced. Keys missing from the new intent keep
     * the values taken from the earlier one.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    /**
     * Only the camera flag, the photo path and classRoom go into the bundle. The other extras come
     * back on recreation through injectExtras_, because the activity keeps its intent.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("cameraLaunched", cameraLaunched);
        outState.putString("currentPhotoPath", currentPhotoPath);
        outState.putSerializable(CLASS_ROOM_EXTRA, classRoom);
    }

    /**
     * A null bundle means a fresh start, so the intent extras stand. Otherwise the three saved
     * values overwrite the fields, and their keys must match those written in onSaveInstanceState.
     */
    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        cameraLaunched = savedInstanceState.getBoolean("cameraLaunched");
        currentPhotoPath = savedInstanceState.getString("currentPhotoPath");
        classRoom = ((ClassRoom) savedInstanceState.getSerializable(CLASS_ROOM_EXTRA));
    }

    /**
     * Each setContentView overload notifies listeners after the view is in place. Calling any of
     * them again therefore rebinds the views and reruns setupBase and init.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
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
     * The title bar is a fragment, so it is looked up through the support FragmentManager rather
     * than the view tree. The result is null when no fragment has that id.
     */
    private Fragment findSupportFragmentById(int id) {
        FragmentManager fragmentManager_ = getSupportFragmentManager();
        return fragmentManager_.findFragmentById(id);
    }

    /**
     * Binds the view fields before calling setupBase and init, so both can use them and titleBar.
     * Any field is null if the current layout lacks its id.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        assignmentParentRoot = hasViews.internalFindViewById(R.id.assignmentParentRoot);
        smartTabLayout = hasViews.internalFindViewById(R.id.smartTabLayout);
        shopContainer = hasViews.internalFindViewById(R.id.shopContainer);
        viewPager = hasViews.internalFindViewById(R.id.viewPager);
        titleBar = ((TitleBar) findSupportFragmentById(R.id.titleBar));
        setupBase();
        init();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    /**
     * Posts the superclass method to the UI thread. The caller returns without waiting, so the
     * method's effects may not be visible right after the call.
     */
    @Override
    public void checkNotifications() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ClassRoomPagerActivity_.super.checkNotifications();
            }
        }, 0L);
    }

    /**
     * The notification is captured as final so that the posted runnable hands the same object to
     * the superclass.
     */
    @Override
    public void showNotification(final NotificationDTO notification) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ClassRoomPagerActivity_.super.showNotification(notification);
            }
        }, 0L);
    }

    /**
     * Runs the superclass setOption on a background thread and returns at once, so the result
     * arrives only through the callback. Any throwable goes to the default uncaught exception
     * handler as an exception of the worker thread.
     */
    @Override
    public void setOption(final String option, final int value, final Callback<OptionsDTO> callback) {
        BackgroundExecutor.Task task_ = new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ClassRoomPagerActivity_.super.setOption(option, value, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        };
        BackgroundExecutor.execute(task_);
    }

    /**
     * Uses the same background dispatch and error routing for the String-valued option.
     */
    @Override
    public void setOption(final String option, final String value, final Callback<OptionsDTO> callback) {
        BackgroundExecutor.Task task_ = new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ClassRoomPagerActivity_.super.setOption(option, value, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        };
        BackgroundExecutor.execute(task_);
    }

    /**
     * The tutorial request runs off the calling thread, and its ProfileDTO reaches the caller only
     * through the callback.
     */
    @Override
    public void endTutorial(final Callback<ProfileDTO> callback) {
        BackgroundExecutor.Task task_ = new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ClassRoomPagerActivity_.super.endTutorial(callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        };
        BackgroundExecutor.execute(task_);
    }

    /**
     * The list is handed by reference to the worker thread, so the caller should not change it
     * while the task runs.
     */
    @Override
    public void fetchPushMessages(final ArrayList<Integer> pushMessages) {
        BackgroundExecutor.Task task_ = new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ClassRoomPagerActivity_.super.fetchPushMessages(pushMessages);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        };
        BackgroundExecutor.execute(task_);
    }

    /**
     * Runs in the background with no callback, so its outcome shows only through whatever the
     * superclass method updates.
     */
    @Override
    public void fetchLeague() {
        BackgroundExecutor.Task task_ = new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ClassRoomPagerActivity_.super.fetchLeague();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        };
        BackgroundExecutor.execute(task_);
    }

    /**
     * Always runs the superclass hide on the UI thread, whichever thread calls it. doneCallback
     * and callbackOnEnd are passed through unchanged.
     */
    @Override
    public void hideXLoading(final PulseLoadingView.DoneCallback doneCallback, final boolean callbackOnEnd) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ClassRoomPagerActivity_.super.hideXLoading(doneCallback, callbackOnEnd);
            }
        }, 0L);
    }

    /**
     * Package-private override that moves the superclass classroom load onto a background thread,
     * with the same error routing as the other background tasks.
     */
    @Override
    void getClassRoom() {
        BackgroundExecutor.Task task_ = new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ClassRoomPagerActivity_.super.getClassRoom();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        };
        BackgroundExecutor.execute(task_);
    }

    /**
     * Page reloading is always posted to the UI thread, whichever thread asks for it.
     */
    @Override
    void reloadPages() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ClassRoomPagerActivity_.super.reloadPages();
            }
        }, 0L);
    }

    /**
     * Shows pushes on the UI thread through the same posting as the other UI wrappers.
     */
    @Override
    public void showPushes() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ClassRoomPagerActivity_.super.showPushes();
            }
        }, 0L);
    }

    /**
     * The duration and alpha are captured for the posted runnable and passed through unchanged to
     * the superclass.
     */
    @Override
    public void showFullScreenLoading(final int duration, final float alpha) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ClassRoomPagerActivity_.super.showFullScreenLoading(duration, alpha);
            }
        }, 0L);
    }

    /**
     * This mirrors hideXLoading, posting the superclass full-screen hide to the UI thread.
     */
    @Override
    public void hideFullScreenLoading(final PulseLoadingView.DoneCallback doneCallback, final boolean callbackOnEnd) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ClassRoomPagerActivity_.super.hideFullScreenLoading(doneCallback, callbackOnEnd);
            }
        }, 0L);
    }

    /**
     * Entry points for building a launch intent from a plain context or from either fragment type.
     */
    public static ClassRoomPagerActivity_.IntentBuilder_ intent(Context context) {
        return new ClassRoomPagerActivity_.IntentBuilder_(context);
    }

    public static ClassRoomPagerActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new ClassRoomPagerActivity_.IntentBuilder_(fragment);
    }

    public static ClassRoomPagerActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new ClassRoomPagerActivity_.IntentBuilder_(fragment);
    }

    /**
     * Fluent builder whose setters write the extras read by injectExtras_, so the keys stay in
     * step on both sides.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ClassRoomPagerActivity_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;
        private android.app.Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, ClassRoomPagerActivity_.class);
        }

        /**
         * Uses the fragment's activity as the context and keeps the fragment, so a result is
         * delivered to the fragment rather than to its activity.
         */
        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ClassRoomPagerActivity_.class);
            fragmentSupport_ = fragment;
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), ClassRoomPagerActivity_.class);
            fragment_ = fragment;
        }

        /**
         * Picks the launcher in a fixed order: the support fragment first, then the framework
         * fragment, then an Activity context, and a plain start otherwise. The returned
         * PostActivityStarter wraps the builder's context.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        // ActivityCompat passes the options bundle through when starting for a
                        // result from an Activity.
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A non-Activity context cannot receive a result, so requestCode is
                        // dropped here. For example, startForResult(5) from an application context
                        // only starts the activity.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * Sets the page index that injectExtras_ later copies into startingPage.
         */
        public ClassRoomPagerActivity_.IntentBuilder_ startingPage(int startingPage) {
            return super.extra(STARTING_PAGE_EXTRA, startingPage);
        }

        public ClassRoomPagerActivity_.IntentBuilder_ pushNotificationId(int pushNotificationId) {
            return super.extra(PUSH_NOTIFICATION_ID_EXTRA, pushNotificationId);
        }

        /**
         * ClassRoom travels as a Serializable extra, and injectExtras_ casts it back under the
         * same key.
         */
        public ClassRoomPagerActivity_.IntentBuilder_ classRoom(ClassRoom classRoom) {
            return super.extra(CLASS_ROOM_EXTRA, classRoom);
        }

        public ClassRoomPagerActivity_.IntentBuilder_ chatPushId(int chatPushId) {
            return super.extra(CHAT_PUSH_ID_EXTRA, chatPushId);
        }

        public ClassRoomPagerActivity_.IntentBuilder_ openedFromIsland(boolean openedFromIsland) {
            return super.extra(OPENED_FROM_ISLAND_EXTRA, openedFromIsland);
        }

        public ClassRoomPagerActivity_.IntentBuilder_ notificationIdFromPush(int notificationIdFromPush) {
            return super.extra(NOTIFICATION_ID_FROM_PUSH_EXTRA, notificationIdFromPush);
        }

        public ClassRoomPagerActivity_.IntentBuilder_ notchHeight(int notchHeight) {
            return super.extra(NOTCH_HEIGHT_EXTRA, notchHeight);
        }

    }

}
