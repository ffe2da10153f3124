/*
 * Wraps ExpressionLearnerDetailsFragment to supply its singletons, read its arguments, bind its
 * views and run selected methods on a background or UI thread. onCreate makes this instance's
 * notifier current, registers the fragment on it, injects arguments and singletons, then calls the
 * parent. onCreateView keeps or inflates the root view, and onViewCreated fires the notifier,
 * which looks up four views and then calls setupBase and init. The two fetch methods run their
 * parent bodies on BackgroundExecutor, and the loading, error and lesson methods are posted to
 * UiThreadExecutor, so callers may use them from either thread.
 */
package com.application.xeropan.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.application.xeropan.R;
import com.application.xeropan.android.XeropanApplication_;
import com.application.xeropan.core.XAudioManager_;
import com.application.xeropan.models.dto.LessonDTO;
import com.application.xeropan.models.enums.ExpressionLearnerTab;
import com.application.xeropan.models.enums.ExpressionLearnerType;
import com.application.xeropan.net.WebServerService_;
import com.application.xeropan.presentation.SimpleSuccessCallback;
import com.application.xeropan.utils.NotificationHelper_;
import com.application.xeropan.utils.UserActionManager_;
import com.application.xeropan.views.PulseLoadingView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import retrofit.RetrofitError;

@SuppressWarnings("ALL")
public final class ExpressionLearnerDetailsFragment_ extends ExpressionLearnerDetailsFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Bundle keys shared by the FragmentBuilder_ setters and injectFragmentArguments_; both sides
     * must use the same constant or the value is silently lost.
     */
    public final static String CATEGORY_ID_ARG = "categoryId";
    public final static String SELECTED_TAB_ARG = "selectedTab";
    public final static String TAB_TYPE_ARG = "tabType";
    public final static String TITLE_ARG = "title";
    /**
     * Root view kept from onCreateView; internalFindViewById searches only inside it and returns
     * null while it is null, which is before creation and after onDestroyView.
     */
    private View contentView_;
    /**
     * Per-instance notifier: the registration in init_ lands here because onCreate makes it
     * current first, and onViewCreated fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Starting point for creating the fragment, e.g. builder().tabType(t).categoryId(5).build()
     * yields an instance whose arguments carry both keys.
     */
    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    /**
     * Runs before super.onCreate, so the parent already sees injected arguments and singletons
     * there; savedInstanceState is not read.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        app = XeropanApplication_.getInstance();
        notificationHelper = NotificationHelper_.getInstance_(getActivity());
        userActionManager = UserActionManager_.getInstance_(getActivity());
        audioManager = XAudioManager_.getInstance_(getActivity());
        webServerService = WebServerService_.getInstance_(getActivity());
        webServerService = WebServerService_.getInstance_(getActivity());
    }

    /**
     * Copies only keys that are present, so absent ones leave the field at its current value, and
     * a null Bundle changes nothing; categoryId is read with getSerializable because the builder
     * stores it with putSerializable.
     */
    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey(TAB_TYPE_ARG)) {
                tabType = ((ExpressionLearnerType) args_.getSerializable(TAB_TYPE_ARG));
            }
            if (args_.containsKey(SELECTED_TAB_ARG)) {
                selectedTab = ((ExpressionLearnerTab) args_.getSerializable(SELECTED_TAB_ARG));
            }
            if (args_.containsKey(CATEGORY_ID_ARG)) {
                categoryId = ((Integer) args_.getSerializable(CATEGORY_ID_ARG));
            }
            if (args_.containsKey(TITLE_ARG)) {
                title = args_.getString(TITLE_ARG);
            }
        }
    }

    @Override
    protected void getExpressionTest() {
        // Returns at once and runs the parent's body on a background thread; any Throwable it
        // throws goes to the default uncaught-exception handler instead of vanishing on the
        // executor thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ExpressionLearnerDetailsFragment_.super.getExpressionTest();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    protected void getExpressionTestByCategory() {
        // Same background hand-off as getExpressionTest, for the category-filtered fetch.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ExpressionLearnerDetailsFragment_.super.getExpressionTestByCategory();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void handleError(final String message, final SimpleSuccessCallback retryCallback) {
        // Posted to the main thread with zero delay, so network callbacks may call it from any
        // thread; the parent runs later, so the dialog need not be showing when this returns.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ExpressionLearnerDetailsFragment_.super.handleError(message, retryCallback);
            }

        }, 0L);
    }

    @Override
    void handleError(final RetrofitError exception, final SimpleSuccessCallback retryCallback) {
        // Same main-thread posting as the String overload, for Retrofit failures.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ExpressionLearnerDetailsFragment_.super.handleError(exception, retryCallback);
            }

        }, 0L);
    }

    @Override
    public void hideFullScreenLoading(final PulseLoadingView.DoneCallback doneCallback, final boolean callbackOnEnd) {
        // Posted to the UI thread because the parent touches views; like every posted method here
        // it runs asynchronously.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ExpressionLearnerDetailsFragment_.super.hideFullScreenLoading(doneCallback, callbackOnEnd);
            }

        }, 0L);
    }

    @Override
    public void hideXLoading() {
        // Each hideXLoading overload is posted separately; calling several in a row keeps their
        // order on the main queue.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ExpressionLearnerDetailsFragment_.super.hideXLoading();
            }

        }, 0L);
    }

    @Override
    public void hideXLoading(final PulseLoadingView.DoneCallback doneCallback) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ExpressionLearnerDetailsFragment_.super.hideXLoading(doneCallback);
            }

        }, 0L);
    }

    @Override
    public void hideXLoading(final PulseLoadingView.DoneCallback doneCallback, final boolean callbackOnEnd) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ExpressionLearnerDetailsFragment_.super.hideXLoading(doneCallback, callbackOnEnd);
            }

        }, 0L);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Returning null here lets onViewChanged run safely even when no root view exists.
        if (contentView_ == null) {
            return null;
        }
        // Unchecked cast: a mismatched T at the call site fails with ClassCastException at the
        // assignment, not here.
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier it displaces; restoring it afterwards keeps this
        // instance's notifier from catching registrations made by objects created later.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // The parent may return its own view; otherwise fragment_expression_learner_details is
        // inflated with attachToRoot false, leaving attachment to the fragment manager.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_expression_learner_details, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping view references lets the hierarchy be freed while the fragment object lives on;
        // the next onCreateView and onViewCreated fill them again.
        contentView_ = null;
        expressionLearnerHeader = null;
        expressionViewPager = null;
        expressionTabBar = null;
        startLessonButton = null;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Every lookup goes through internalFindViewById, so a missing id gives null; setupBase
        // and init run only after all four fields are set, each time the view is recreated.
        expressionLearnerHeader = hasViews.internalFindViewById(R.id.expressionLearnerHeader);
        expressionViewPager = hasViews.internalFindViewById(R.id.expressionViewPager);
        expressionTabBar = hasViews.internalFindViewById(R.id.expressionTabBar);
        startLessonButton = hasViews.internalFindViewById(R.id.startLessonButton);
        setupBase();
        init();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fired after super so the parent's onViewCreated finishes before views are bound and init
        // runs.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    void showExpressionLearner(final LessonDTO lessonDTO) {
        // Posted to the UI thread so a lesson received on a background callback can be passed
        // straight in.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ExpressionLearnerDetailsFragment_.super.showExpressionLearner(lessonDTO);
            }

        }, 0L);
    }

    @Override
    public void showFullScreenLoading(final int fadeInDuration, final float alpha) {
        // UI-thread posting for the full-screen loader, taking its fade-in duration and alpha
        // unchanged.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ExpressionLearnerDetailsFragment_.super.showFullScreenLoading(fadeInDuration, alpha);
            }

        }, 0L);
    }

    @Override
    public void showXLoading(final int fadeInDuration) {
        // Both showXLoading overloads are posted the same way and forward their arguments as
        // given.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ExpressionLearnerDetailsFragment_.super.showXLoading(fadeInDuration);
            }

        }, 0L);
    }

    @Override
    public void showXLoading(final int fadeInDuration, final float alpha) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ExpressionLearnerDetailsFragment_.super.showXLoading(fadeInDuration, alpha);
            }

        }, 0L);
    }

    /**
     * Fluent builder whose setters write into the inherited args Bundle under the keys above.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, ExpressionLearnerDetailsFragment>
    {


        @Override
        public ExpressionLearnerDetailsFragment build() {
            // Creates this subclass rather than the parent, so onCreate still performs injection
            // even though the declared return type is the parent.
            ExpressionLearnerDetailsFragment_ fragment_ = new ExpressionLearnerDetailsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Each setter returns this, so calls chain; setting the same key twice keeps the last
         * value.
         */
        public FragmentBuilder_ categoryId(Integer categoryId) {
            args.putSerializable(CATEGORY_ID_ARG, categoryId);
            return this;
        }

        public FragmentBuilder_ selectedTab(ExpressionLearnerTab selectedTab) {
            args.putSerializable(SELECTED_TAB_ARG, selectedTab);
            return this;
        }

        public FragmentBuilder_ tabType(ExpressionLearnerType tabType) {
            args.putSerializable(TAB_TYPE_ARG, tabType);
            return this;
        }

        public FragmentBuilder_ title(String title) {
            args.putString(TITLE_ARG, title);
            return this;
        }

    }

}
