/*
 * Wires ExpressionLearnerActivity at run time. Before the parent's onCreate it fills the service
 * fields from their getInstance_ getters and the state fields from intent extras and the saved
 * bundle. After the layout is inflated it looks up the views and title bar, attaches two click
 * handlers and calls setupBase then init. Many parent methods are overridden only to change their
 * thread: one group is queued on the main thread through UiThreadExecutor, the rest run on
 * BackgroundExecutor, where any throwable goes to the default uncaught-exception handler. Callers
 * of those methods therefore get no result and cannot assume the work is done when the call
 * returns. The nested builder makes intents for this class and writes the six extras under the
 * same keys the activity reads back.
 */
package com.application.xeropan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.application.xeropan.android.XeropanApplication_;
import com.application.xeropan.classroom.net.ClassRoomChatWebServerService_;
import com.application.xeropan.classroom.net.ClassRoomWebServerService_;
import com.application.xeropan.core.XAudioManager_;
import com.application.xeropan.fragments.TitleBar;
import com.application.xeropan.models.dto.ExpressionLearnerDTO;
import com.application.xeropan.models.dto.LessonDTO;
import com.application.xeropan.models.dto.NotificationDTO;
import com.application.xeropan.models.dto.OptionsDTO;
import com.application.xeropan.models.dto.ProfileDTO;
import com.application.xeropan.modules.tooltip.TooltipManager_;
import com.application.xeropan.net.WebServerService_;
import com.application.xeropan.shop.logic.SalesFlowManager_;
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
import retrofit.RetrofitError;

/**
 * Injects the services, beans and extras (scrollToCategories, pulseCategoryIcons) into
 * ExpressionLearnerActivity, binds its views and clicks, and moves the marked calls onto the main
 * thread or a background thread.
 */
public final class ExpressionLearnerActivity_ extends ExpressionLearnerActivity implements HasViews, OnViewChangedListener {

    /**
     * The extra keys are shared by the builder's setters and injectExtras_; renaming a key on one
     * side only would leave the activity silently keeping its default for that field.
     */
    public static final String CHAT_PUSH_ID_EXTRA = "chat_push_id_key";

    public static final String NOTCH_HEIGHT_EXTRA = "notchHeight";

    public static final String NOTIFICATION_ID_FROM_PUSH_EXTRA = "notificationIdFromPush";

    public static final String PULSE_CATEGORY_ICONS_EXTRA = "pulseCategoryIcons";

    public static final String PUSH_NOTIFICATION_ID_EXTRA = "notification_id_key";

    public static final String SCROLL_TO_CATEGORIES_EXTRA = "scrollToCategories";

    /**
     * Collects the listeners registered while it is the current notifier; calling
     * notifyViewChanged on it runs onViewChanged for this activity.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This activity's notifier is current while init_ and super.onCreate run, so the listener
        // registered in init_ lands here; the previous one is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so services and extras are in the fields when the parent's
        // onCreate reads them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Putting the old notifier back keeps registrations made later by other objects off this
        // activity's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating the layout runs onViewChanged: views, setupBase and init are ready after this.
        setContentView(R.layout.activity_expression_learner);
    }

    private void init_(Bundle savedInstanceState) {
        // Registers with whichever notifier is current, which onCreate has just set to
        // onViewChangedNotifier_; calling init_ from anywhere else would register with a different
        // notifier.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Each service comes from its own getter, with the activity passed as the context.
        app = XeropanApplication_.getInstance();
        notificationHelper = NotificationHelper_.getInstance_(this);
        userActionManager = UserActionManager_.getInstance_(this);
        audioManager = XAudioManager_.getInstance_(this);
        webServerService = WebServerService_.getInstance_(this);
        classRoomWebServerService = ClassRoomWebServerService_.getInstance_(this);
        classRoomChatService = ClassRoomChatWebServerService_.getInstance_(this);
        errorDialogHelper = ErrorDialogHelper_.getInstance_(this);
        salesFlowManager = SalesFlowManager_.getInstance_(this);
        tooltipManager = TooltipManager_.getInstance_(this);
        // Extras and saved state fill separate fields: the intent supplies the push, notch and
        // scroll values, the bundle only cameraLaunched and currentPhotoPath, so their order does
        // not change any value.
        injectExtras_();
        restoreSavedInstanceState_(savedInstanceState);
    }

    /**
     * Only keys present in the bundle overwrite a field; an absent key leaves the field as it is.
     */
    private void injectExtras_() {
        // getExtras is null for an intent with no extras; every field then keeps its declared
        // default.
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(NOTIFICATION_ID_FROM_PUSH_EXTRA)) {
                // getInt and getBoolean return 0 or false when a key holds a value of another
                // type, so a wrongly typed extra reads as zero instead of failing.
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
            if (extras_.containsKey(SCROLL_TO_CATEGORIES_EXTRA)) {
                scrollToCategories = extras_.getBoolean(SCROLL_TO_CATEGORIES_EXTRA);
            }
            if (extras_.containsKey(PULSE_CATEGORY_ICONS_EXTRA)) {
                pulseCategoryIcons = extras_.getBoolean(PULSE_CATEGORY_ICONS_EXTRA);
            }
        }
    }

    /**
     * A null bundle means a fresh start; otherwise the saved values replace the injected ones.
     */
    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        // A bundle that lacks these keys yields false and null.
        cameraLaunched = savedInstanceState.getBoolean("cameraLaunched");
        currentPhotoPath = savedInstanceState.getString("currentPhotoPath");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written after the parent's own state; restoreSavedInstanceState_ reads back these same
        // two keys on recreation.
        outState.putBoolean("cameraLaunched", cameraLaunched);
        outState.putString("currentPhotoPath", currentPhotoPath);
    }

    /**
     * Each setContentView overload notifies the listeners, so every call binds the views again.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Without this notification onViewChanged would never run, and every view field, setupBase
        // and init would be skipped.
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
     * A new intent re-injects its extras; keys it lacks keep their earlier values.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Has to come after super.setIntent, because injectExtras_ reads getIntent and would
        // otherwise see the old intent.
        injectExtras_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup is null if the current layout has no view with that id.
        statisticalContainer = ((android.widget.LinearLayout) hasViews.internalFindViewById(R.id.statisticalContainer));
        root = ((android.widget.RelativeLayout) hasViews.internalFindViewById(R.id.root));
        scrollableRoot = ((com.application.xeropan.views.ObservableScrollView) hasViews.internalFindViewById(R.id.scrollableRoot));
        categoryRecyclerView = ((androidx.recyclerview.widget.RecyclerView) hasViews.internalFindViewById(R.id.categoryRecyclerView));
        expressionBarChart = ((com.application.xeropan.views.ExpressionBarChart) hasViews.internalFindViewById(R.id.expressionBarChart));
        startPracticeButton = ((com.application.xeropan.views.UxMainButtonView) hasViews.internalFindViewById(R.id.startPracticeButton));
        favoriteExpressionsButton = ((com.application.xeropan.views.WhiteButtonWhitShadowView) hasViews.internalFindViewById(R.id.favoriteExpressionsButton));
        activeExpressionsContainer = ((com.balysv.materialripple.MaterialRippleLayout) hasViews.internalFindViewById(R.id.activeExpressionsContainer));
        passiveExpressionsContainer = ((com.balysv.materialripple.MaterialRippleLayout) hasViews.internalFindViewById(R.id.passiveExpressionsContainer));
        activeProgressBar = ((com.github.rahatarmanahmed.cpv.CircularProgressView) hasViews.internalFindViewById(R.id.activeProgressBar));
        passiveProgressBar = ((com.github.rahatarmanahmed.cpv.CircularProgressView) hasViews.internalFindViewById(R.id.passiveProgressBar));
        expressionMaxCounter = ((android.widget.TextView) hasViews.internalFindViewById(R.id.expressionMaxCounter));
        activeExpressionCounter = ((android.widget.TextView) hasViews.internalFindViewById(R.id.activeExpressionCounter));
        passiveExpressionCounter = ((android.widget.TextView) hasViews.internalFindViewById(R.id.passiveExpressionCounter));
        expressionLearnerContainer = ((android.widget.FrameLayout) hasViews.internalFindViewById(R.id.expressionLearnerContainer));
        subscriptionTag = ((com.application.xeropan.views.SubscriptionStateTag) hasViews.internalFindViewById(R.id.subscriptionTag));
        notchContainer = ((android.widget.FrameLayout) hasViews.internalFindViewById(R.id.notchContainer));
        shopContainer = ((android.widget.RelativeLayout) hasViews.internalFindViewById(R.id.shopContainer));
        tooltipContainer = ((android.widget.FrameLayout) hasViews.internalFindViewById(R.id.tooltipContainer));
        // The title bar is a fragment, so it is found through the support fragment manager rather
        // than a view lookup; it is null if no fragment with this id is attached.
        titleBar = ((TitleBar) getSupportFragmentManager().findFragmentById(R.id.titleBar));
        {
            // A handler is attached only when the container exists, so a layout without it simply
            // has no click handling for it.
            View view = hasViews.internalFindViewById(R.id.passiveExpressionsContainer);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // View clicks arrive on the main thread, so the parent's handler runs
                        // there.
                        ExpressionLearnerActivity_.this.passiveExpressionsButtonClicked();
                    }
                });
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.activeExpressionsContainer);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ExpressionLearnerActivity_.this.activeExpressionsButtonClicked();
                    }
                });
            }
        }
        // These run last, once every field above is bound, so both can use the views and the title
        // bar; any later setContentView binds again and repeats both calls.
        setupBase();
        init();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked: asking for the wrong view type throws ClassCastException at the
        // caller's assignment, not here.
        return ((T) findViewById(id));
    }

    @Override
    public void startFetchOnUI() {
        // The parent's body is queued on the main thread with no delay; the caller does not wait
        // for it to run.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ExpressionLearnerActivity_.super.startFetchOnUI();
            }
        }, 0L);
    }

    @Override
    void notifyUi(final ExpressionLearnerDTO expressionLearnerDTO) {
        // The argument is captured as a final reference, so the queued task uses the same object,
        // including any changes made to it before the task runs.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ExpressionLearnerActivity_.super.notifyUi(expressionLearnerDTO);
            }
        }, 0L);
    }

    @Override
    void swipeDownToCategories() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ExpressionLearnerActivity_.super.swipeDownToCategories();
            }
        }, 0L);
    }

    @Override
    void handleError(final RetrofitError retrofitError) {
        // Lets code on any thread report a RetrofitError while the parent's handling runs on the
        // main thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ExpressionLearnerActivity_.super.handleError(retrofitError);
            }
        }, 0L);
    }

    @Override
    void showExpressionLearner(final LessonDTO lessonDTO) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ExpressionLearnerActivity_.super.showExpressionLearner(lessonDTO);
            }
        }, 0L);
    }

    @Override
    void fetchData() {
        // Runs the parent's fetchData on a BackgroundExecutor thread, so this call returns before
        // the fetch starts or finishes.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ExpressionLearnerActivity_.super.fetchData();
                } catch (Throwable e) {
                    // Anything thrown, checked exceptions included, is handed to the default
                    // uncaught-exception handler instead of being lost in the executor thread;
                    // with Android's stock handler this ends the app.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void startPassiveExpressionLerner() {
        // Same background wrapping as fetchData; the method name is kept as the parent spells it.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ExpressionLearnerActivity_.super.startPassiveExpressionLerner();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void checkNotifications() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ExpressionLearnerActivity_.super.checkNotifications();
            }
        }, 0L);
    }

    @Override
    public void endTutorial(final Callback<ProfileDTO> callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    // The callback is passed along as is; the thread it is later invoked on
                    // depends on the parent method, not on this task.
                    ExpressionLearnerActivity_.super.endTutorial(callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void fetchPushMessages(final ArrayList<Integer> excludeIds) {
        // excludeIds is captured by reference, so changes the caller makes to the list before the
        // task runs are visible to it.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ExpressionLearnerActivity_.super.fetchPushMessages(excludeIds);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void hideFullScreenLoading(final PulseLoadingView.DoneCallback callback, final boolean callbackOnEnd) {
        // Because show and hide are both queued on the same main-thread queue, calls made from one
        // thread run in call order: a show followed at once by a hide shows first, then hides.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ExpressionLearnerActivity_.super.hideFullScreenLoading(callback, callbackOnEnd);
            }
        }, 0L);
    }

    @Override
    public void hideXLoading(final PulseLoadingView.DoneCallback callback, final boolean callbackOnEnd) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ExpressionLearnerActivity_.super.hideXLoading(callback, callbackOnEnd);
            }
        }, 0L);
    }

    @Override
    public void setOption(final String key, final int value, final Callback<OptionsDTO> callback) {
        // The int and String overloads differ only in the value's type; both defer the parent's
        // call to a background thread and return nothing.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ExpressionLearnerActivity_.super.setOption(key, value, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void setOption(final String key, final String value, final Callback<OptionsDTO> callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ExpressionLearnerActivity_.super.setOption(key, value, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void showFullScreenLoading(final int fadeInDuration, final float alpha) {
        // fadeInDuration and alpha are captured at call time and reach the parent unchanged when
        // the task runs.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ExpressionLearnerActivity_.super.showFullScreenLoading(fadeInDuration, alpha);
            }
        }, 0L);
    }

    @Override
    public void showNotification(final NotificationDTO notification) {
        // The notification is shown on the main thread even when this is called from a background
        // fetch.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ExpressionLearnerActivity_.super.showNotification(notification);
            }
        }, 0L);
    }

    @Override
    public void showPushes() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ExpressionLearnerActivity_.super.showPushes();
            }
        }, 0L);
    }

    /**
     * Three entry points, one per kind of caller; only the two fragment ones let startForResult
     * deliver the result to that fragment.
     */
    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(android.app.Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    public static IntentBuilder_ intent(Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {

        /**
         * At most one of the two fragment fields is set, by the constructor used; startForResult
         * checks them in that order.
         */
        private Fragment fragmentSupport_;
        private android.app.Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, ExpressionLearnerActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // The fragment's activity becomes the context; a fragment not attached to an activity
            // gives null here.
            super(fragment.getActivity(), ExpressionLearnerActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ExpressionLearnerActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * The result goes back to whoever built the intent: support fragment, platform fragment,
         * then activity.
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
                        // A context that is not an activity cannot receive a result, so
                        // requestCode is dropped and the activity is just started.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // The returned starter is built on the same context, letting the caller chain a
            // transition animation after starting.
            return new PostActivityStarter(context);
        }

        public IntentBuilder_ chatPushId(int chatPushId) {
            // Each setter stores its value under the key injectExtras_ reads; an extra that is
            // never set leaves the activity's field at its default.
            return super.extra(CHAT_PUSH_ID_EXTRA, chatPushId);
        }

        public IntentBuilder_ notchHeight(int notchHeight) {
            return super.extra(NOTCH_HEIGHT_EXTRA, notchHeight);
        }

        public IntentBuilder_ notificationIdFromPush(int notificationIdFromPush) {
            return super.extra(NOTIFICATION_ID_FROM_PUSH_EXTRA, notificationIdFromPush);
        }

        public IntentBuilder_ pushNotificationId(int pushNotificationId) {
            return super.extra(PUSH_NOTIFICATION_ID_EXTRA, pushNotificationId);
        }

        /**
         * Stored as a boolean to match the getBoolean read in injectExtras_; a value of another
         * type under this key would read back as false.
         */
        public IntentBuilder_ scrollToCategories(boolean scrollToCategories) {
            return super.extra(SCROLL_TO_CATEGORIES_EXTRA, scrollToCategories);
        }

        public IntentBuilder_ pulseCategoryIcons(boolean pulseCategoryIcons) {
            return super.extra(PULSE_CATEGORY_ICONS_EXTRA, pulseCategoryIcons);
        }

    }

}
