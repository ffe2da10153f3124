/*
 * Extends WordCardTutorialActivity with dependency injection, intent-extra and saved-state
 * handling, view binding, and thread routing for selected methods. onCreate swaps in this
 * instance's OnViewChangedNotifier and runs init_ (singletons, extras, saved state) before
 * super.onCreate, then restores the previous notifier and sets the layout. Each setContentView
 * variant fires the notifier, which calls onViewChanged to bind okButton and swipeIcon and then
 * run setupBase and initUi. The overridden service and loading methods wrap their super calls in
 * UiThreadExecutor runnables or BackgroundExecutor tasks instead of running them inline.
 * IntentBuilder_ writes launch extras under the same keys the activity reads back.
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

import com.application.xeropan.android.XeropanApplication_;
import com.application.xeropan.classroom.net.ClassRoomChatWebServerService_;
import com.application.xeropan.classroom.net.ClassRoomWebServerService_;
import com.application.xeropan.core.XAudioManager_;
import com.application.xeropan.models.dto.NotificationDTO;
import com.application.xeropan.models.dto.OptionsDTO;
import com.application.xeropan.models.dto.ProfileDTO;
import com.application.xeropan.net.WebServerService_;
import com.application.xeropan.utils.ErrorDialogHelper_;
import com.application.xeropan.utils.NotificationHelper_;
import com.application.xeropan.utils.UserActionManager_;
import com.application.xeropan.views.PulseLoadingView;
import com.application.xeropan.views.UxMainButtonView;

import java.util.ArrayList;

import androidx.core.app.ActivityCompat;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import retrofit.Callback;

public final class WordCardTutorialActivity_
    extends WordCardTutorialActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Extra keys read by injectExtras_; IntentBuilder_ writes the same strings as literals, so a
     * key renamed here must also change there.
     */
    public final static String CHAT_PUSH_ID_EXTRA = "chat_push_id_key";
    public final static String NOTCH_HEIGHT_EXTRA = "notchHeight";
    public final static String NOTIFICATION_ID_FROM_PUSH_EXTRA = "notificationIdFromPush";
    public final static String PUSH_NOTIFICATION_ID_EXTRA = "notification_id_key";
    /**
     * Per-instance notifier; onViewChanged is reached through it whenever setContentView replaces
     * the view tree.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Runs before super.onCreate, so the base class already sees injected services, extras and
     * restored state.
     */
    private void init_(Bundle savedInstanceState) {
        // This static call registers with whichever notifier is current; onCreate has just made
        // that onViewChangedNotifier_, which is why init_ runs between the two replaceNotifier
        // calls.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Fills the injected fields through each helper's getInstance_ accessor, passing this
        // activity as the context.
        app = XeropanApplication_.getInstance();
        notificationHelper = NotificationHelper_.getInstance_(this);
        userActionManager = UserActionManager_.getInstance_(this);
        audioManager = XAudioManager_.getInstance_(this);
        webServerService = WebServerService_.getInstance_(this);
        classRoomWebServerService = ClassRoomWebServerService_.getInstance_(this);
        classRoomChatService = ClassRoomChatWebServerService_.getInstance_(this);
        errorDialogHelper = ErrorDialogHelper_.getInstance_(this);
        // Extras and saved state set disjoint fields, so the order of these two calls does not
        // change the result.
        injectExtras_();
        restoreSavedInstanceState_(savedInstanceState);
    }

    private void injectExtras_() {
        // getExtras returns null when the intent carries no extras, and every field then keeps its
        // prior value.
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            // Each key is checked with containsKey because getInt yields 0 for an absent key;
            // without the check a missing extra would overwrite the field with 0.
            if (extras_.containsKey(NOTIFICATION_ID_FROM_PUSH_EXTRA)) {
                notificationIdFromPush = ((int) extras_.getInt(NOTIFICATION_ID_FROM_PUSH_EXTRA));
            }
            if (extras_.containsKey(NOTCH_HEIGHT_EXTRA)) {
                notchHeight = ((int) extras_.getInt(NOTCH_HEIGHT_EXTRA));
            }
            if (extras_.containsKey(PUSH_NOTIFICATION_ID_EXTRA)) {
                pushNotificationId = extras_.getInt(PUSH_NOTIFICATION_ID_EXTRA);
            }
            if (extras_.containsKey(CHAT_PUSH_ID_EXTRA)) {
                chatPushId = extras_.getInt(CHAT_PUSH_ID_EXTRA);
            }
        }
    }

    /**
     * Three overloads pick the matching IntentBuilder_ constructor, so startForResult can later
     * start from that fragment or context.
     */
    public static WordCardTutorialActivity_ .IntentBuilder_ intent(Fragment fragment) {
        return new WordCardTutorialActivity_ .IntentBuilder_(fragment);
    }

    public static WordCardTutorialActivity_ .IntentBuilder_ intent(Context context) {
        return new WordCardTutorialActivity_ .IntentBuilder_(context);
    }

    public static WordCardTutorialActivity_ .IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new WordCardTutorialActivity_ .IntentBuilder_(fragment);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // A null bundle means a fresh start, leaving cameraLaunched and currentPhotoPath at their
        // initial values.
        if (savedInstanceState == null) {
            return;
        }
        // Keys must match those written in onSaveInstanceState; getBoolean gives false and
        // getString null when a key is absent.
        cameraLaunched = (savedInstanceState.getBoolean("cameraLaunched"));
        currentPhotoPath = savedInstanceState.getString("currentPhotoPath");
    }

    @Override
    public void checkNotifications() {
        // Posts the base logic through UiThreadExecutor with zero delay, so it runs on the main
        // thread even when called from a background task.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                WordCardTutorialActivity_ .super.checkNotifications();
            }
        }, 0L);
    }

    @Override
    public void endTutorial(final Callback<ProfileDTO> profileCallback) {
        // Runs super.endTutorial as a BackgroundExecutor task, so the caller gets the profile only
        // through profileCallback, never as a return value.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    WordCardTutorialActivity_ .super.endTutorial(profileCallback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void fetchPushMessages(final ArrayList<Integer> excludedPushMessages) {
        // Same background pattern as endTutorial; the list is captured by reference, not copied,
        // so changes the caller makes before the task runs are visible to it.
        BackgroundExecutor.Task task = new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    WordCardTutorialActivity_ .super.fetchPushMessages(excludedPushMessages);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        ;
        BackgroundExecutor.execute(task);
    }

    @Override
    public void hideFullScreenLoading(final PulseLoadingView.DoneCallback doneCallback, final boolean playExitAnimation) {
        // Loading-view calls touch views, so both hide variants and showFullScreenLoading post
        // their super call to the UI thread with the arguments unchanged.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                WordCardTutorialActivity_ .super.hideFullScreenLoading(doneCallback, playExitAnimation);
            }
        }, 0L);
    }

    @Override
    public void hideXLoading(final PulseLoadingView.DoneCallback doneCallback, final boolean playExitAnimation) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                WordCardTutorialActivity_ .super.hideXLoading(doneCallback, playExitAnimation);
            }
        }, 0L);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this instance's notifier so that init_'s registration lands on it.
        OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // super.onCreate runs after injection, so the base class works with the services and
        // extras already set.
        super.onCreate(savedInstanceState);
        // Restores the previous notifier before setContentView; notification goes through
        // onViewChangedNotifier_ directly, and the registration is already in place.
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
        // Inflating the layout reaches onViewChanged through the setContentView override, which
        // binds the views and runs setupBase and initUi.
        setContentView(R.layout.activity_word_cards_tutorial);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the same two fields that restoreSavedInstanceState_ reads, under identical keys.
        super.onSaveInstanceState(outState);
        outState.putBoolean("cameraLaunched", cameraLaunched);
        outState.putString("currentPhotoPath", currentPhotoPath);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Casts throw ClassCastException if the layout declares a different view type here; the
        // fields become null if the ids are absent. setupBase and initUi run only after both views
        // are assigned.
        okButton = ((UxMainButtonView) hasViews.internalFindViewById(R.id.okButton));
        swipeIcon = ((ImageView) hasViews.internalFindViewById(R.id.swipeIcon));
        setupBase();
        initUi();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Each setContentView variant notifies only after the new view tree is installed, so
        // onViewChanged binds views from the current layout.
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
        // Re-reads extras from the replacement intent; keys absent from it leave the earlier
        // values in place.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void setOption(final String option, final int type, final Callback<OptionsDTO> callback) {
        // Both setOption overloads run their super call as a background task, and the OptionsDTO
        // result reaches the caller only through callback.
        BackgroundExecutor.Task task = new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    WordCardTutorialActivity_ .super.setOption(option, type, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        ;
        BackgroundExecutor.execute(task);
    }

    @Override
    public void setOption(final String option, final String value, final Callback<OptionsDTO> callback) {
        BackgroundExecutor.Task task = new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    WordCardTutorialActivity_ .super.setOption(option, value, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        ;
        BackgroundExecutor.execute(task);
    }

    @Override
    public void showFullScreenLoading(final int delay, final float appearValue) {
        // Posted to the UI thread like the hide variants; delay and appearValue pass through
        // unchanged to the base method.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                WordCardTutorialActivity_ .super.showFullScreenLoading(delay, appearValue);
            }
        }, 0L);
    }

    @Override
    public void showNotification(final NotificationDTO dto) {
        // Posts super.showNotification to the UI thread, so it also runs on the main thread when
        // called from a background task.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                WordCardTutorialActivity_ .super.showNotification(dto);
            }
        }, 0L);
    }

    @Override
    public void showPushes() {
        // Posts super.showPushes to the UI thread in the same way.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                WordCardTutorialActivity_ .super.showPushes();
            }
        }, 0L);
    }

    /**
     * At most one of fragment_ and fragmentSupport_ is set, depending on the constructor used;
     * startForResult checks the support fragment first.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<WordCardTutorialActivity_ .IntentBuilder_> {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity becomes the builder context; getActivity returns null for a
            // fragment not attached to an activity.
            super(fragment.getActivity(), WordCardTutorialActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(Context context) {
            super(context, WordCardTutorialActivity_.class);
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), WordCardTutorialActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Each setter stores one int extra under the key injectExtras_ reads and returns the
         * builder for chaining.
         */
        public WordCardTutorialActivity_ .IntentBuilder_ chatPushId(int chatPushId) {
            return super.extra("chat_push_id_key", chatPushId);
        }

        public WordCardTutorialActivity_ .IntentBuilder_ notchHeight(int notchHeight) {
            return super.extra("notchHeight", notchHeight);
        }

        public WordCardTutorialActivity_ .IntentBuilder_ notificationIdFromPush(int notificationIdFromPush) {
            return super.extra("notificationIdFromPush", notificationIdFromPush);
        }

        public WordCardTutorialActivity_ .IntentBuilder_ pushNotificationId(int pushNotificationId) {
            return super.extra("notification_id_key", pushNotificationId);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment starts the activity itself so the result is delivered to that fragment;
            // otherwise an Activity context starts it for result through ActivityCompat.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        // A non-Activity context cannot receive a result, so requestCode is
                        // dropped and the activity is just started.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
