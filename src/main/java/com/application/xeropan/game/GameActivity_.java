/*
 * Subclass of GameActivity that supplies its collaborators, intent extras, saved state and view
 * lookups, and moves many of its methods onto the main thread or a background executor. onCreate
 * installs this instance's OnViewChangedNotifier while init_ fills the service fields, reads
 * extras and restores saved state, then puts the previous notifier back before loading the island
 * layout. Every setContentView variant then fires onViewChanged, which binds two FrameLayouts and
 * calls setupBase, onSetContentView and init in that order. Each overridden method below either
 * posts the superclass body to the main thread with UiThreadExecutor or runs it on
 * BackgroundExecutor. IntentBuilder_ writes launch extras under the same keys that injectExtras_
 * reads.
 */
package com.application.xeropan.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.app.ActivityCompat;

import com.application.xeropan.R;
import com.application.xeropan.android.XeropanApplication_;
import com.application.xeropan.classroom.model.ClassRoom;
import com.application.xeropan.classroom.model.Student;
import com.application.xeropan.classroom.net.ClassRoomChatWebServerService_;
import com.application.xeropan.classroom.net.ClassRoomWebServerService_;
import com.application.xeropan.core.XAudioManager_;
import com.application.xeropan.models.dto.IslandDTO;
import com.application.xeropan.models.dto.NotificationDTO;
import com.application.xeropan.models.dto.OptionsDTO;
import com.application.xeropan.models.dto.ProfileDTO;
import com.application.xeropan.models.enums.LessonType;
import com.application.xeropan.modules.LessonManager_;
import com.application.xeropan.net.WebServerService_;
import com.application.xeropan.presentation.SimpleSuccessCallback;
import com.application.xeropan.shop.logic.SalesFlowManager_;
import com.application.xeropan.utils.ErrorDialogHelper_;
import com.application.xeropan.utils.NotificationHelper_;
import com.application.xeropan.utils.UserActionManager_;
import com.application.xeropan.ux.hud.BottomBarView;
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

public final class GameActivity_ extends GameActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Extra keys used both when writing (IntentBuilder_) and when reading (injectExtras_), so the
     * two sides stay in step only through these constants. Some strings differ from their field
     * names: PUSH_NOTIFICATION_ID_EXTRA is "notification_id_key" and CHAT_PUSH_ID_EXTRA is
     * "chat_push_id_key".
     */
    public static final String FROM_ON_BOARDING_LESSON_EXTRA = "fromOnBoardingLesson";
    public static final String OPEN_KEY_EXTRA = "openKey";
    public static final String IS_SHOW_LOGIN_EXTRA = "isShowLogin";
    public static final String PUSH_NOTIFICATION_ID_EXTRA = "notification_id_key";
    public static final String CHAT_PUSH_ID_EXTRA = "chat_push_id_key";
    public static final String NOTIFICATION_ID_FROM_PUSH_EXTRA = "notificationIdFromPush";
    public static final String NOTCH_HEIGHT_EXTRA = "notchHeight";
    public static final String LESSON_ID_EXTRA = "lessonId";
    public static final String NOTCH_SIZE_EXTRA = "notchSize";
    public static final String LESSON_TYPE_EXTRA = "lessonType";
    public static final String FROM_SPLASH_SCREEN_EXTRA = "fromSplashScreen";
    public static final String CLASS_ROOM_ID_TO_OPEN_EXTRA = "classRoomIdToOpen";
    /**
     * Notifier owned by this instance. onCreate makes it the static current notifier while init_
     * registers this activity as a listener, and every setContentView override fires it directly.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Runs before super.onCreate, so every injected field is set before GameActivity's onCreate
     * runs. Extras are injected before saved state is restored, so restored values win. For
     * example, a notchSize extra of 40 is replaced by a saved notchSize of 32 when the activity is
     * recreated.
     */
    private void init_(Bundle savedInstanceState) {
        // The static register call attaches to whichever notifier is current, which is why
        // onCreate swaps in onViewChangedNotifier_ before calling init_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = XeropanApplication_.getInstance();
        notificationHelper = NotificationHelper_.getInstance_(this);
        userActionManager = UserActionManager_.getInstance_(this);
        audioManager = XAudioManager_.getInstance_(this);
        webServerService = WebServerService_.getInstance_(this);
        classRoomWebServerService = ClassRoomWebServerService_.getInstance_(this);
        classRoomChatService = ClassRoomChatWebServerService_.getInstance_(this);
        errorDialogHelper = ErrorDialogHelper_.getInstance_(this);
        salesFlowManager = SalesFlowManager_.getInstance_(this);
        lessonManager = LessonManager_.getInstance_(this);
        injectExtras_();
        restoreSavedInstanceState_(savedInstanceState);
    }

    /**
     * Copies an extra into its field only when the key is present. An absent key leaves the field
     * at its current value, and a null extras bundle changes nothing. setIntent also calls this,
     * so a later intent overwrites only the keys it carries.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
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
            if (extras_.containsKey(NOTCH_SIZE_EXTRA)) {
                notchSize = extras_.getInt(NOTCH_SIZE_EXTRA);
            }
            if (extras_.containsKey(FROM_ON_BOARDING_LESSON_EXTRA)) {
                fromOnBoardingLesson = extras_.getBoolean(FROM_ON_BOARDING_LESSON_EXTRA);
            }
            if (extras_.containsKey(IS_SHOW_LOGIN_EXTRA)) {
                isShowLogin = extras_.getBoolean(IS_SHOW_LOGIN_EXTRA);
            }
            if (extras_.containsKey(OPEN_KEY_EXTRA)) {
                openKey = extras_.getInt(OPEN_KEY_EXTRA);
            }
            if (extras_.containsKey(LESSON_ID_EXTRA)) {
                lessonId = extras_.getInt(LESSON_ID_EXTRA);
            }
            if (extras_.containsKey(LESSON_TYPE_EXTRA)) {
                // getSerializable returns a Serializable, so a value of any other type stored
                // under this key fails with ClassCastException on this cast.
                lessonType = ((LessonType) extras_.getSerializable(LESSON_TYPE_EXTRA));
            }
            if (extras_.containsKey(FROM_SPLASH_SCREEN_EXTRA)) {
                fromSplashScreen = extras_.getBoolean(FROM_SPLASH_SCREEN_EXTRA);
            }
            if (extras_.containsKey(CLASS_ROOM_ID_TO_OPEN_EXTRA)) {
                classRoomIdToOpen = extras_.getString(CLASS_ROOM_ID_TO_OPEN_EXTRA);
            }
        }
    }


    /**
     * Factory overloads for the launch builder. The fragment variants let startForResult deliver
     * the result to that fragment instead of its activity.
     */
    public static IntentBuilder_ intent(android.app.Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    /**
     * The order is: install own notifier, inject dependencies and extras, run the superclass
     * onCreate, restore the previous notifier, then set the layout. The final setContentView fires
     * onViewChanged through the instance field, not the static current notifier, so init() still
     * runs after the notifier is restored.
     */
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Loading the layout synchronously triggers onViewChanged, so view binding and init()
        // finish before onCreate returns.
        setContentView(R.layout.activity_island);
    }

    /**
     * On a first launch the bundle is null and the fields keep their defaults or extra values. The
     * keys must match the literal strings written in onSaveInstanceState.
     */
    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return ;
        }
        // Bundle getters return false, null or 0 for a missing key, so a bundle without these
        // entries resets the four fields to those values.
        cameraLaunched = savedInstanceState.getBoolean("cameraLaunched");
        currentPhotoPath = savedInstanceState.getString("currentPhotoPath");
        notchSize = savedInstanceState.getInt("notchSize");
        selectedLevel = savedInstanceState.getInt("selectedLevel");
    }

    /**
     * The superclass saves first, then these four fields are added. "notchSize" matches
     * NOTCH_SIZE_EXTRA's string, but it lives in the state bundle, not the intent.
     */
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putBoolean("cameraLaunched", cameraLaunched);
        savedInstanceState.putString("currentPhotoPath", currentPhotoPath);
        savedInstanceState.putInt("notchSize",notchSize);
        savedInstanceState.putInt("selectedLevel",selectedLevel);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Views are looked up only after the layout is set, and they are bound before setupBase,
        // onSetContentView and init run, so those methods can use bottomNavBarMask and clickTrap.
        // If the layout lacks an id, findViewById yields null for that field.
        bottomNavBarMask = (FrameLayout) hasViews.internalFindViewById(R.id.bottomNavBarMask);
        clickTrap = (FrameLayout) hasViews.internalFindViewById(R.id.clickTrap);
        setupBase();
        onSetContentView();
        init();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast to the caller's type T; a mismatch surfaces as a ClassCastException where
        // the result is assigned.
        return (T) findViewById(id);
    }

    /**
     * Each setContentView overload calls super first so the views exist before listeners look them
     * up, then notifies.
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

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    /**
     * The caller returns at once while the superclass body runs on a BackgroundExecutor worker.
     * The task is queued with zero delay and empty id and serial strings.
     */
    @Override
    protected void openIsland(final int actualLevel) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    GameActivity_.super.openIsland(actualLevel);
                } catch (Throwable exception) {
                    // A throwable is not returned to the caller, which has already returned. It is
                    // handed to the default uncaught-exception handler on the worker thread
                    // instead.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        });
    }

    @Override
    public void showJumpPopUpWithProOption(final int neededStars, final int level) {
        // Posts the superclass body to the main thread with zero delay, so this popup method can
        // be called from background threads. Both ints are captured as final for the Runnable.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                GameActivity_.super.showJumpPopUpWithProOption(neededStars, level);
            }
        }, 0);
    }

    @Override
    protected void performIslandJump(final int newLevel) {
        // Level change work is run on the main thread; newLevel is captured when the call is made,
        // not when the Runnable runs.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                GameActivity_.super.performIslandJump(newLevel);
            }
        }, 0);
    }

    @Override
    public void fetchPushMessages(final ArrayList<Integer> pushMessages) {
        // The list reference, not a copy, is captured. Changes the caller makes to pushMessages
        // after this call can be seen by the background task.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    GameActivity_.super.fetchPushMessages(pushMessages);
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        });
    }

    @Override
    public void hideFullScreenLoading(final PulseLoadingView.DoneCallback doneCallback, final boolean callbackOnEnd) {
        // Both loading-hide variants run on the main thread. doneCallback is passed through
        // untouched together with the callbackOnEnd flag, and the superclass decides when to
        // invoke it.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                GameActivity_.super.hideFullScreenLoading(doneCallback, callbackOnEnd);
            }
        }, 0);
    }

    @Override
    public void hideXLoading(final PulseLoadingView.DoneCallback doneCallback, final boolean callbackOnEnd) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                GameActivity_.super.hideXLoading(doneCallback, callbackOnEnd);
            }
        }, 0);
    }

    @Override
    protected void performIslandLevelUpWithoutMonster(final int newLevel) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                GameActivity_.super.performIslandLevelUpWithoutMonster(newLevel);
            }
        }, 0);
    }

    @Override
    public void showPushes() {
        // Main-thread wrapper; the method returns before the pushes are shown when called from
        // another thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                GameActivity_.super.showPushes();
            }
        }, 0);
    }

    @Override
    public void getProfile(final Student student, final ClassRoom classroom) {
        // Profile loading runs off the main thread; student and classroom are passed by reference
        // to the worker.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    GameActivity_.super.getProfile(student, classroom);
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        });
    }

    @Override
    public void showShopFragment() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                GameActivity_.super.showShopFragment();
            }
        }, 0);
    }

    @Override
    public void setOption(final String option, final String value, final Callback<OptionsDTO> callBack) {
        // Both setOption overloads, for a String or int value, run on a worker. Because the method
        // is void and returns before the work starts, the outcome reaches the caller only through
        // callBack.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    GameActivity_.super.setOption(option, value, callBack);
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        });
    }

    @Override
    public void setOption(final String option, final int value, final Callback<OptionsDTO> callBack) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    GameActivity_.super.setOption(option, value, callBack);
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        });
    }

    @Override
    void getUnreadMessageByClassId(final ClassRoom classroom, final int islandLevel) {
        // Background wrapper. The worker reads classroom and islandLevel captured at call time,
        // while updateIslandItem below is the main-thread counterpart taking an unread count.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    GameActivity_.super.getUnreadMessageByClassId(classroom, islandLevel);
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        });
    }

    @Override
    void handleClassroomJoin(final boolean fromInvitation) {
        // Classroom joining is split by thread here: handleClassroomJoin and startJoinRequest run
        // on workers, while showClassroomJoinPopup and doOnSuccessFullJoin are posted to the main
        // thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    GameActivity_.super.handleClassroomJoin(fromInvitation);
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        });
    }

    @Override
    public void showNotification(final NotificationDTO notification) {
        // The notification object is captured by reference and shown on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                GameActivity_.super.showNotification(notification);
            }
        }, 0);
    }

    @Override
    public void showMapFragment() {
        // Fragment switches (map, library, classes, profile, shop, island, showFragment,
        // hideFragments) all run on the main thread, so they are executed in the order they were
        // posted.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                GameActivity_.super.showMapFragment();
            }
        }, 0);
    }

    @Override
    public void showLevelJumpPopUp() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                GameActivity_.super.showLevelJumpPopUp();
            }
        }, 0);
    }

    @Override
    public void initViewPager() {
        // View pager setup is posted to the main thread even when called from a worker.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                GameActivity_.super.initViewPager();
            }
        }, 0);
    }

    @Override
    public void showMyClassesFragment() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                GameActivity_.super.showMyClassesFragment();
            }
        }, 0);
    }

    @Override
    public void showLibraryFragment() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                GameActivity_.super.showLibraryFragment();
            }
        }, 0);
    }

    @Override
    public void showFullScreenLoading(final int fadeInDuration, final float alpha) {
        // fadeInDuration and alpha are forwarded unchanged; their ranges are checked, if at all,
        // only in the superclass.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                GameActivity_.super.showFullScreenLoading(fadeInDuration, alpha);
            }
        }, 0);
    }

    @Override
    void getProfileForFriendInvitation(final String inviter) {
        // Runs on a worker with the inviter string captured at call time; a null inviter is passed
        // through as is.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    GameActivity_.super.getProfileForFriendInvitation(inviter);
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        });
    }

    @Override
    public void endTutorial(final Callback<ProfileDTO> callBack) {
        // Ends the tutorial off the main thread; the ProfileDTO result is only delivered through
        // callBack.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    GameActivity_.super.endTutorial(callBack);
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        });
    }

    @Override
    public void exit() {
        // Exit is posted to the main thread, so the activity is still running when this method
        // returns.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                GameActivity_.super.exit();
            }
        }, 0);
    }

    @Override
    public void checkNotifications() {
        // Notification check runs on the main thread with no arguments captured.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                GameActivity_.super.checkNotifications();
            }
        }, 0);
    }

    @Override
    void runCallback(final SimpleSuccessCallback callbackRunnable) {
        // The superclass runCallback executes on a worker, so whatever callbackRunnable does runs
        // off the main thread unless it posts back itself.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    GameActivity_.super.runCallback(callbackRunnable);
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        });
    }

    @Override
    public void hideFragments() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                GameActivity_.super.hideFragments();
            }
        }, 0);
    }

    @Override
    public void showIslandFragment() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                GameActivity_.super.showIslandFragment();
            }
        }, 0);
    }

    @Override
    public void showNotEnoughStarsForJumpPopUp(final int neededStars, final int actualLevel) {
        // Both ints are forwarded unchanged to the superclass popup on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                GameActivity_.super.showNotEnoughStarsForJumpPopUp(neededStars, actualLevel);
            }
        }, 0);
    }

    @Override
    public void showProfileFragment() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                GameActivity_.super.showProfileFragment();
            }
        }, 0);
    }

    @Override
    public void showFragment(final BottomBarView.MenuItem menuItem) {
        // menuItem chooses the fragment in the superclass; this wrapper only moves the call to the
        // main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                GameActivity_.super.showFragment(menuItem);
            }
        }, 0);
    }

    @Override
    void showClassroomJoinPopup(final ClassRoom classroom) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                GameActivity_.super.showClassroomJoinPopup(classroom);
            }
        }, 0);
    }

    @Override
    void startJoinRequest(final ClassRoom classroom) {
        // The join request runs on a worker, with the classroom reference captured at call time.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    GameActivity_.super.startJoinRequest(classroom);
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        });
    }

    @Override
    void doOnSuccessFullJoin(final Student student, final ClassRoom classroom) {
        // Success handling runs on the main thread so it can update views after the background
        // join request.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                GameActivity_.super.doOnSuccessFullJoin(student, classroom);
            }
        }, 0);
    }

    @Override
    void updateIslandItem(final ClassRoom classroom, final int islandLevel, final int unReadCount) {
        // The unread count is forwarded as given, so a count computed on a worker is applied to
        // the views on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                GameActivity_.super.updateIslandItem(classroom, islandLevel, unReadCount);
            }
        }, 0);
    }

    @Override
    void bind(final int level, final IslandDTO islandDto) {
        // Binding an IslandDTO to a level runs on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                GameActivity_.super.bind(level, islandDto);
            }
        }, 0);
    }

    /**
     * Builder for launching intents aimed at GameActivity_. Each setter stores one extra under the
     * constant that injectExtras_ reads and returns the builder for chaining. At most one of
     * fragment_ and fragmentSupport_ is set, depending on the constructor used.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {

        private android.app.Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(android.app.Fragment fragment) {
            // The fragment's activity is used as the launch context, while the fragment itself is
            // kept for startForResult.
            super(fragment.getActivity(), GameActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(Context context) {
            super(context, GameActivity_.class);
        }

        public IntentBuilder_(androidx.fragment.app.Fragment supportFragment) {
            super(supportFragment.getActivity(), GameActivity_.class);
            fragmentSupport_ = supportFragment;
        }

        /**
         * Chooses the launcher in this order: support fragment, then platform fragment, then an
         * Activity context, and otherwise a plain startActivity. For example, a builder made from
         * an application Context takes the last branch. lastOptions is passed in every branch.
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
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A non-Activity context cannot receive results, so requestCode is dropped
                        // and no result will arrive.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        public IntentBuilder_ notificationIdFromPush(int notificationId) {
            return super.extra(NOTIFICATION_ID_FROM_PUSH_EXTRA, notificationId);
        }

        public IntentBuilder_ notchHeight(int notchHeight) {
            return super.extra(NOTCH_HEIGHT_EXTRA, notchHeight);
        }

        public IntentBuilder_ lessonId(int lessonId) {
            return super.extra(LESSON_ID_EXTRA, lessonId);
        }

        public IntentBuilder_ notchSize(int notchSize) {
            return super.extra(NOTCH_SIZE_EXTRA, notchSize);
        }

        public IntentBuilder_ lessonType(LessonType lessonType) {
            // LessonType is stored as a Serializable, which is why injectExtras_ reads it with
            // getSerializable and a cast.
            return super.extra(LESSON_TYPE_EXTRA, lessonType);
        }

        public IntentBuilder_ fromSplashScreen(boolean fromSplashScreen) {
            return super.extra(FROM_SPLASH_SCREEN_EXTRA, fromSplashScreen);
        }

        public IntentBuilder_ classRoomIdToOpen(String classRoomIdToOpen) {
            // A String extra; injectExtras_ reads it with getString, so a null passed here comes
            // back as null.
            return super.extra(CLASS_ROOM_ID_TO_OPEN_EXTRA, classRoomIdToOpen);
        }

        public IntentBuilder_ chatPushId(int chatPushId) {
            return super.extra(CHAT_PUSH_ID_EXTRA, chatPushId);
        }

        public IntentBuilder_ fromOnBoardingLesson(boolean fromOnBoardingLesson) {
            return super.extra(FROM_ON_BOARDING_LESSON_EXTRA, fromOnBoardingLesson);
        }

        public IntentBuilder_ isShowLogin(boolean isShowLogin) {
            return super.extra(IS_SHOW_LOGIN_EXTRA, isShowLogin);
        }

        public IntentBuilder_ openKey(int openKey) {
            return super.extra(OPEN_KEY_EXTRA, openKey);
        }

        public IntentBuilder_ pushNotificationId(int pushNotificationId) {
            return super.extra(PUSH_NOTIFICATION_ID_EXTRA, pushNotificationId);
        }

    }

}
