/*
 * Prepares FriendActivitiesActivity in a set order. The services, intent extras and saved state
 * are filled in before the base onCreate runs. The layout is set after it, and setting the layout
 * triggers onViewChanged, which binds the views and then calls setupBase and init. The
 * IntentBuilder_ writes extras under the same keys that injectExtras_ reads back, so a screen
 * started through it arrives with its ids already set. Methods that the base expects on a given
 * thread are re-dispatched: UI work goes through UiThreadExecutor and network-style calls go
 * through BackgroundExecutor.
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

import androidx.core.app.ActivityCompat;

import com.application.xeropan.android.XeropanApplication_;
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
 * Sets up FriendActivitiesActivity before its lifecycle runs: services, intent extras and saved
 * state, then the layout, its views and the title bar fragment. Selected base methods are moved
 * onto the UI thread or a background executor.
 */
public final class FriendActivitiesActivity_ extends FriendActivitiesActivity implements HasViews, OnViewChangedListener
{

    /**
     * These extra keys are shared by injectExtras_ and IntentBuilder_, and a key must match on
     * both sides for the value to arrive. Two of them differ from their field names:
     * pushNotificationId uses notification_id_key and chatPushId uses chat_push_id_key.
     */
    public static final String NOTCH_HEIGHT_EXTRA = "notchHeight";

    public static final String PUSH_NOTIFICATION_ID_EXTRA = "notification_id_key";

    public static final String NOTIFICATION_ID_FROM_PUSH_EXTRA = "notificationIdFromPush";

    public static final String CHAT_PUSH_ID_EXTRA = "chat_push_id_key";

    /**
     * This notifier belongs to this activity only and fans out the setContentView event to the
     * listener registered in init_.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * The intent can be built from a context, a support fragment or a framework fragment. The
     * builder remembers a fragment so that startForResult can deliver the result back to it.
     */
    public static FriendActivitiesActivity_.IntentBuilder_ intent(Context context)
    {
        return new FriendActivitiesActivity_.IntentBuilder_(context);
    }

    public static FriendActivitiesActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment)
    {
        return new FriendActivitiesActivity_.IntentBuilder_(supportFragment);
    }

    public static FriendActivitiesActivity_.IntentBuilder_ intent(android.app.Fragment fragment)
    {
        return new FriendActivitiesActivity_.IntentBuilder_(fragment);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // This notifier is swapped in for the duration of init_ and the base onCreate, so the
        // listener registration made in init_ goes to this activity's notifier. The previous
        // notifier is put back afterwards, so other instances are not affected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set only after the base onCreate. The setContentView override then runs
        // onViewChanged, so setupBase and init see fully injected fields.
        setContentView(R.layout.activity_friends_activities);
    }

    private void init_(Bundle savedInstanceState)
    {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = XeropanApplication_.getInstance();
        notificationHelper = NotificationHelper_.getInstance_(this);
        userActionManager = UserActionManager_.getInstance_(this);
        audioManager = XAudioManager_.getInstance_(this);
        webServerService = WebServerService_.getInstance_(this);
        classRoomWebServerService = ClassRoomWebServerService_.getInstance_(this);
        classRoomChatService = ClassRoomChatWebServerService_.getInstance_(this);
        errorDialogHelper = ErrorDialogHelper_.getInstance_(this);
        // Extras are read before saved state is restored. Both set different fields, so their
        // order does not change the result.
        injectExtras_();
        restoreSavedInstanceState_(savedInstanceState);
    }

    private void injectExtras_()
    {
        // getExtras is null when the intent carries no extras. Each key is also checked with
        // containsKey, so a missing key leaves its field at its current value, not 0.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(NOTIFICATION_ID_FROM_PUSH_EXTRA)) {
                notificationIdFromPush = ((int) extras_.getInt("notificationIdFromPush"));
            }
            if (extras_.containsKey(NOTCH_HEIGHT_EXTRA)) {
                notchHeight = ((int) extras_.getInt("notchHeight"));
            }
            if (extras_.containsKey(PUSH_NOTIFICATION_ID_EXTRA)) {
                pushNotificationId = ((int) extras_.getInt("notification_id_key"));
            }
            if (extras_.containsKey(CHAT_PUSH_ID_EXTRA)) {
                chatPushId = ((int) extras_.getInt("chat_push_id_key"));
            }
        }
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState)
    {
        // When the activity is first created there is no saved state, so the camera fields keep
        // their initial values.
        if (savedInstanceState == null) {
            return;
        }
        // These keys must stay identical to the ones written in onSaveInstanceState. If a key
        // differs, a recreated activity loses track of a photo that was started before recreation.
        cameraLaunched = savedInstanceState.getBoolean("cameraLaunched");
        currentPhotoPath = savedInstanceState.getString("currentPhotoPath");
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // The base state is saved first and then the two camera fields are added, which
        // restoreSavedInstanceState_ reads back on recreation.
        super.onSaveInstanceState(outState);
        outState.putBoolean("cameraLaunched", cameraLaunched);
        outState.putString("currentPhotoPath", currentPhotoPath);
    }

    @Override
    public void onViewChanged(HasViews hasViews)
    {
        // The view and the title bar fragment are looked up after the layout is inflated, because
        // setupBase and init rely on them being bound.
        notificationsContainer = (FrameLayout) hasViews.internalFindViewById(R.id.notificationsContainer);
        titleBar = (TitleBar) getSupportFragmentManager().findFragmentById(R.id.titleBar);
        setupBase();
        init();
    }

    @Override
    public void setContentView(int layoutResID)
    {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view)
    {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params)
    {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setIntent(Intent newIntent)
    {
        // Extras are re-read on a new intent. A key that is absent from the new intent keeps its
        // old value. For example, if chatPushId was 5 and the new intent has only notchHeight,
        // chatPushId stays 5.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // onViewChanged calls this to find views in the layout that setContentView has just set.
        return findViewById(id);
    }

    @Override
    public void checkNotifications() {
        // The base method is handed to the main thread through UiThreadExecutor with an empty id
        // and no delay. The other UI-bound overrides below follow the same pattern.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                FriendActivitiesActivity_.super.checkNotifications();
            }

        }, 0);
    }

    @Override
    public void setOption(final String name, final int value, final Callback<OptionsDTO> callbackOptions) {
        // The base setOption runs on BackgroundExecutor with an empty id, no delay and an empty
        // serial. Any throwable is passed to the thread's default uncaught exception handler, so
        // it is not silently lost.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    FriendActivitiesActivity_.super.setOption(name, value, callbackOptions);
                } catch (Throwable _t) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), _t);;
                }
            }

        });
    }

    @Override
    public void endTutorial(final Callback<ProfileDTO> callbackProfileEditable) {
        // endTutorial runs off the main thread in the same way as setOption, and its callback is
        // passed through unchanged.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    FriendActivitiesActivity_.super.endTutorial(callbackProfileEditable);
                } catch (Throwable _t) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), _t);;
                }
            }

        });
    }

    @Override
    public void showNotification(final NotificationDTO notification) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                FriendActivitiesActivity_.super.showNotification(notification);
            }

        }, 0);
    }

    @Override
    public void setOption(final String name, final String value, final Callback<OptionsDTO> callbackOptions) {
        // This is the String overload of setOption and is dispatched exactly like the int one.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    FriendActivitiesActivity_.super.setOption(name, value, callbackOptions);
                } catch (Throwable _t) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), _t);;
                }
            }

        });
    }

    @Override
    public void hideFullScreenLoading(final PulseLoadingView.DoneCallback callback, final boolean force) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                FriendActivitiesActivity_.super.hideFullScreenLoading(callback, force);
            }

        }, 0);
    }

    @Override
    public void fetchPushMessages(final ArrayList<Integer> notificationIds) {
        // The whole list of notification ids is handed to the base method on a background thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    FriendActivitiesActivity_.super.fetchPushMessages(notificationIds);
                } catch (Throwable _t) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), _t);;
                }
            }

        });
    }

    @Override
    public void showPushes() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                FriendActivitiesActivity_.super.showPushes();
            }

        }, 0);
    }

    @Override
    public void showFullScreenLoading(final int delay, final float trickleTarget) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                FriendActivitiesActivity_.super.showFullScreenLoading(delay, trickleTarget);
            }

        }, 0);
    }

    @Override
    public void hideXLoading(final PulseLoadingView.DoneCallback callback, final boolean force) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                FriendActivitiesActivity_.super.hideXLoading(callback, force);
            }

        }, 0);
    }

    /**
     * This builder produces the launch intent. Each extra method returns the builder itself, so
     * calls can be chained before start or startForResult.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<FriendActivitiesActivity_.IntentBuilder_>
    {

        /**
         * At most one of these two fields is set, depending on which constructor was used. When
         * the builder was built from a context, both stay null.
         */
        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, FriendActivitiesActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity is used as the context. If the fragment is not attached, the
            // activity can be null.
            super(fragment.getActivity(), FriendActivitiesActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), FriendActivitiesActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Each setter stores its value under the key that injectExtras_ reads, for example
         * notchHeight(24) puts 24 under notchHeight.
         */
        public FriendActivitiesActivity_.IntentBuilder_ notchHeight(int notchHeight) {
            return super.extra("notchHeight", notchHeight);
        }

        public FriendActivitiesActivity_.IntentBuilder_ pushNotificationId(int pushNotificationId) {
            return super.extra("notification_id_key", pushNotificationId);
        }

        public FriendActivitiesActivity_.IntentBuilder_ notificationIdFromPush(int notificationIdFromPush) {
            return super.extra("notificationIdFromPush", notificationIdFromPush);
        }

        public FriendActivitiesActivity_.IntentBuilder_ chatPushId(int chatPushId) {
            return super.extra("chat_push_id_key", chatPushId);
        }

        // Starts from the support fragment, the framework fragment or the context, whichever was given
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_ != null) {
                // The result goes to the support fragment.
                fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                // The next fallback is a framework fragment, which then receives the result
                // itself.
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    // With only an Activity context, ActivityCompat starts the activity so the
                    // result comes back to that activity.
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        // A context that is not an Activity cannot receive a result, so the intent
                        // is started plainly and the request code is not used.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // The returned starter holds the context used for the launch, for calls made after the
            // start.
            return new PostActivityStarter(context);
        }

    }

}
