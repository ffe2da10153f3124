/*
 * Wires TestTestActivity up through AndroidAnnotations: onCreate fills the service fields from
 * static accessors, reads intent extras and saved state, then sets the layout, and that
 * setContentView call triggers onViewChanged to find views, attach the two start buttons' click
 * handlers and call setupBase. Several superclass methods are overridden only to change their
 * thread: UI methods are queued on the main thread and download, option and lesson calls run on
 * BackgroundExecutor, so each override returns before the real work happens. IntentBuilder_ writes
 * intent extras under the same keys that injectExtras_ reads back. cameraLaunched and
 * currentPhotoPath survive recreation through onSaveInstanceState and restoreSavedInstanceState_.
 */
package com.application.xeropan;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.core.app.ActivityCompat;

import com.application.xeropan.android.XeropanApplication_;
import com.application.xeropan.classroom.net.ClassRoomChatWebServerService_;
import com.application.xeropan.classroom.net.ClassRoomWebServerService_;
import com.application.xeropan.core.XAudioManager_;
import com.application.xeropan.models.dto.LessonDTO;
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

public final class TestTestActivity_
    extends TestTestActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * These extra keys are shared by IntentBuilder_'s setters and injectExtras_, so changing one
     * string on either side stops that value from reaching the activity.
     */
    public final static String PUSH_NOTIFICATION_ID_EXTRA = "notification_id_key";
    public final static String NOTIFICATION_ID_FROM_PUSH_EXTRA = "notificationIdFromPush";
    public final static String CHAT_PUSH_ID_EXTRA = "chat_push_id_key";
    public final static String NOTCH_HEIGHT_EXTRA = "notchHeight";
    /**
     * This notifier belongs to this instance; setContentView calls notifyViewChanged on it, and
     * that reaches onViewChanged because init_ registered this listener while this notifier was
     * installed as the current one.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this instance's notifier so the registerOnViewChangedListener call in init_
        // attaches to it. The earlier notifier is put back afterwards so registrations made
        // elsewhere are not captured here.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the superclass's onCreate already sees the injected
        // services, intent extras and restored fields.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called after the notifier is restored; the overridden setContentView then fires
        // onViewChanged, so views and click handlers are bound from this point on and not earlier.
        setContentView(R.layout.activity_test_test);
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
        webServerService = WebServerService_.getInstance_(this);
        // Extras are read before saved state is restored, but the two steps write disjoint fields,
        // so their order does not change any value.
        injectExtras_();
        restoreSavedInstanceState_(savedInstanceState);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // savedInstanceState is null on a first launch, leaving cameraLaunched and
        // currentPhotoPath at whatever the superclass set.
        if (savedInstanceState == null) {
            return ;
        }
        // Keys must match those written in onSaveInstanceState; a missing boolean key reads as
        // false and a missing string key as null.
        cameraLaunched = savedInstanceState.getBoolean("cameraLaunched");
        currentPhotoPath = savedInstanceState.getString("currentPhotoPath");
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // internalFindViewById yields null for an id absent from the content view, and testNumber
        // takes whatever comes back.
        testNumber = ((EditText) hasViews.internalFindViewById(R.id.testNumber));
        View startTestsView = hasViews.internalFindViewById(R.id.startTests);
        View startStandaloneTestsView = hasViews.internalFindViewById(R.id.startStandaloneTests);
        // Each button gets a handler only when its view exists, so a layout without that id simply
        // has no click handler.
        if (startTestsView!= null) {
            startTestsView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    TestTestActivity_.this.start();
                }

            }
            );
        }
        if (startStandaloneTestsView!= null) {
            startStandaloneTestsView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    TestTestActivity_.this.startStandalone();
                }

            }
            );
        }
        // Runs on every content change, after the buttons are wired; replacing the content view
        // again calls setupBase again.
        setupBase();
    }

    private void injectExtras_() {
        // Called from init_ and again from setIntent. A missing bundle or a missing key leaves the
        // field as it was, so a new intent overwrites only the ids it carries: a new intent
        // holding only notchHeight=30 changes notchHeight and keeps the earlier chatPushId.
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
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // The superclass saves its state first; the two keys written here are the ones
        // restoreSavedInstanceState_ reads back.
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putBoolean("cameraLaunched", cameraLaunched);
        savedInstanceState.putString("currentPhotoPath", currentPhotoPath);
    }

    /**
     * All three setContentView overloads notify only after the view is set, so onViewChanged
     * always searches the new content.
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
    public void setIntent(Intent intent) {
        // Re-reads extras so the extra-backed fields follow the replacement intent.
        super.setIntent(intent);
        injectExtras_();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so a mismatched view type fails with ClassCastException where the
        // result is assigned, as with the EditText cast in onViewChanged.
        return ((T) findViewById(id));
    }

    /**
     * Builders can start from a Context, a platform Fragment or an AndroidX Fragment; the fragment
     * variants let startForResult route the result to that fragment.
     */
    public static TestTestActivity_ .IntentBuilder_ intent(Context context) {
        return new TestTestActivity_ .IntentBuilder_(context);
    }

    public static TestTestActivity_ .IntentBuilder_ intent(Fragment fragment) {
        return new TestTestActivity_ .IntentBuilder_(fragment);
    }

    public static TestTestActivity_ .IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new TestTestActivity_ .IntentBuilder_(supportFragment);
    }

    @Override
    public void showNotification(final NotificationDTO notification) {
        // Queues the superclass call on the main thread with zero delay, so this override returns
        // before the notification is shown. The other UiThreadExecutor overrides below behave the
        // same way.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TestTestActivity_.super.showNotification(notification);
            }

        }
, 0);
    }

    @Override
    public void checkNotifications() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TestTestActivity_.super.checkNotifications();
            }

        }
, 0);
    }

    @Override
    public void hideXLoading(final PulseLoadingView.DoneCallback doneCallback, final boolean callbackOnEnd) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TestTestActivity_.super.hideXLoading(doneCallback, callbackOnEnd);
            }

        }
, 0);
    }

    @Override
    public void startLesson(final LessonDTO lessonDTO) {
        // Only the lessonDTO reference is captured, so changes made to that object before the
        // queued task runs are seen by the superclass.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TestTestActivity_.super.startLesson(lessonDTO);
            }

        }
, 0);
    }

    @Override
    public void showPushes() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TestTestActivity_.super.showPushes();
            }

        }
, 0);
    }

    @Override
    public void hideFullScreenLoading(final PulseLoadingView.DoneCallback doneCallback, final boolean callbackOnEnd) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TestTestActivity_.super.hideFullScreenLoading(doneCallback, callbackOnEnd);
            }

        }
, 0);
    }

    @Override
    public void showFullScreenLoading(final int fadeInDuration, final float alpha) {
        // fadeInDuration and alpha are primitives captured when this call is made, so the queued
        // call uses exactly those values.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TestTestActivity_.super.showFullScreenLoading(fadeInDuration, alpha);
            }

        }
, 0);
    }

    @Override
    public void startDownloadLessons(final boolean isStandalone) {
        // Runs the superclass download on a BackgroundExecutor thread and returns at once. Any
        // Throwable, errors included, goes to the process-wide default uncaught-exception handler
        // with the worker thread and never reaches this caller.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    TestTestActivity_.super.startDownloadLessons(isStandalone);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
);
    }

    @Override
    public void fetchPushMessages(final ArrayList<Integer> pushMessages) {
        // The caller's list is handed over as is, so changes made to it before the task runs are
        // seen by the superclass.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    TestTestActivity_.super.fetchPushMessages(pushMessages);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
);
    }

    @Override
    public void setOption(final String option, final String value, final Callback<OptionsDTO> callback) {
        // Both setOption overloads and endTutorial pass callback through unchanged to the
        // superclass, which now runs off the main thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    TestTestActivity_.super.setOption(option, value, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
);
    }

    @Override
    public void endTutorial(final Callback<ProfileDTO> callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    TestTestActivity_.super.endTutorial(callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
);
    }

    @Override
    public void setOption(final String option, final int value, final Callback<OptionsDTO> callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    TestTestActivity_.super.setOption(option, value, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
);
    }

    @Override
    public void startSpecificLesson() {
        // Like the download and option calls, this runs in the background; only the
        // UiThreadExecutor overrides above move to the main thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    TestTestActivity_.super.startSpecificLesson();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
);
    }

    /**
     * Fluent launcher for this activity: the setters store int extras under the keys injectExtras_
     * reads, and startForResult picks the launching component.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<TestTestActivity_ .IntentBuilder_>
    {

        private androidx.fragment.app.Fragment fragmentSupport_;
        private Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, TestTestActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment must be attached, because its activity becomes the builder's context.
            super(fragment.getActivity(), TestTestActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), TestTestActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Launchers are tried in this order: support fragment, platform fragment, then an
            // Activity context, and only these deliver requestCode. Any other Context falls back
            // to plain startActivity, where requestCode is dropped and no result comes back.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // The return value wraps the same context for chaining after the launch.
            return new PostActivityStarter(context);
        }

        /**
         * Each setter writes one int extra and returns the builder; for example
         * intent(ctx).notchHeight(24).start() leads injectExtras_ to set notchHeight to 24.
         */
        public TestTestActivity_.IntentBuilder_ pushNotificationId(int pushNotificationId) {
            return super.extra(PUSH_NOTIFICATION_ID_EXTRA, pushNotificationId);
        }

        public TestTestActivity_.IntentBuilder_ notificationIdFromPush(int notificationIdFromPush) {
            return super.extra(NOTIFICATION_ID_FROM_PUSH_EXTRA, notificationIdFromPush);
        }

        public TestTestActivity_.IntentBuilder_ chatPushId(int chatPushId) {
            return super.extra(CHAT_PUSH_ID_EXTRA, chatPushId);
        }

        public TestTestActivity_.IntentBuilder_ notchHeight(int notchHeight) {
            return super.extra(NOTCH_HEIGHT_EXTRA, notchHeight);
        }

    }

}
