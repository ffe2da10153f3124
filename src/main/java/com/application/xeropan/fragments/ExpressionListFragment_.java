/*
 * Wraps ExpressionListFragment for its lifecycle and threading. In onCreate, init_ wires the
 * singleton beans while this fragment's notifier is current; onCreateView stores the root in
 * contentView_; onViewCreated then fires the notifier, whose callback onViewChanged looks up six
 * views in that root and runs setupBase and init. The two fetch methods hand the parent's work to
 * a background task, while the list, error and loading methods post the parent's work to the main
 * thread, so code on the fetch thread can call them directly. onDestroyView clears contentView_
 * and the bound views until the next view is made.
 */
package com.application.xeropan.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.application.xeropan.R;
import com.application.xeropan.android.XeropanApplication_;
import com.application.xeropan.core.XAudioManager_;
import com.application.xeropan.models.dto.ExpressionCategoryDTO;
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

/**
 * Fills the injected fields (its own webServerService too), binds the views, runs init, and moves
 * the fetches onto a background thread and the UI updates onto the main thread. Pages are made by
 * FragmentPagerItems from the class, so this class has a public no-arg constructor.
 */
@SuppressWarnings("ALL")
public final class ExpressionListFragment_ extends ExpressionListFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * The single root that every lookup in onViewChanged searches; set in onCreateView, cleared in
     * onDestroyView.
     */
    private View contentView_;
    /**
     * One notifier per fragment instance; it gets this fragment as listener in init_ and is fired
     * from onViewCreated, which leads to onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Entry point for creating this fragment in code rather than from its class.
     */
    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    /**
     * Runs before super.onCreate, so the arguments and beans are in place when the parent's
     * onCreate uses them.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The application comes from a static accessor, unlike the beans below, which are looked
        // up through the activity.
        app = XeropanApplication_.getInstance();
        // These lookups use getActivity, so init_ must run while the fragment is attached;
        // onCreate, which calls it, comes after attachment in the fragment lifecycle.
        notificationHelper = NotificationHelper_.getInstance_(getActivity());
        userActionManager = UserActionManager_.getInstance_(getActivity());
        audioManager = XAudioManager_.getInstance_(getActivity());
        webServerService = WebServerService_.getInstance_(getActivity());
    }

    @Override
    protected void fetchExpressions() {
        // Returns at once; the parent's fetch runs later on a background thread, so callers cannot
        // assume the data is loaded when this returns.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    // The qualified super reaches the parent's body; a plain call would re-enter
                    // this override and schedule another task endlessly.
                    ExpressionListFragment_.super.fetchExpressions();
                } catch (Throwable e) {
                    // A failure, including a runtime exception from the network call, goes to the
                    // process's default handler instead of back to the caller, which on Android
                    // normally ends the app.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void fetchPage(final int pageNumber) {
        // pageNumber is final so the anonymous task can capture it; the task reads the same value
        // when it runs.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    // Calls the parent's fetchPage, not this override, for the same reason as in
                    // fetchExpressions.
                    ExpressionListFragment_.super.fetchPage(pageNumber);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    protected void addItems(final ExpressionCategoryDTO expressionCategoryDTO) {
        // The call returns at once and the parent's addItems runs later on the main thread, so a
        // background fetch can hand items over without touching views itself.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ExpressionListFragment_.super.addItems(expressionCategoryDTO);
            }

        }, 0L);
    }

    @Override
    void handleError(final String message, final SimpleSuccessCallback retryCallback) {
        // Both handleError overloads are posted the same way, so error UI caused by a background
        // failure is drawn on the main thread; the retry callback is passed on unchanged.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ExpressionListFragment_.super.handleError(message, retryCallback);
            }

        }, 0L);
    }

    @Override
    void handleError(final RetrofitError exception, final SimpleSuccessCallback retryCallback) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ExpressionListFragment_.super.handleError(exception, retryCallback);
            }

        }, 0L);
    }

    @Override
    protected void updateExpressionsAdapter(final ExpressionCategoryDTO dto) {
        // Like addItems, the adapter update is deferred to the main thread, so a caller on the
        // fetch thread returns before the list changes.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ExpressionListFragment_.super.updateExpressionsAdapter(dto);
            }

        }, 0L);
    }

    @Override
    protected void updateUI(final ExpressionCategoryDTO dto) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ExpressionListFragment_.super.updateUI(dto);
            }

        }, 0L);
    }

    /**
     * Every loading-indicator method from here on is wrapped the same way, so the fetch thread may
     * show or hide loading without switching threads itself.
     */
    @Override
    public void hideFullScreenLoading(final PulseLoadingView.DoneCallback doneCallback, final boolean callbackOnEnd) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ExpressionListFragment_.super.hideFullScreenLoading(doneCallback, callbackOnEnd);
            }

        }, 0L);
    }

    @Override
    public void hideXLoading() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ExpressionListFragment_.super.hideXLoading();
            }

        }, 0L);
    }

    @Override
    public void hideXLoading(final PulseLoadingView.DoneCallback doneCallback) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ExpressionListFragment_.super.hideXLoading(doneCallback);
            }

        }, 0L);
    }

    @Override
    public void hideXLoading(final PulseLoadingView.DoneCallback doneCallback, final boolean callbackOnEnd) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ExpressionListFragment_.super.hideXLoading(doneCallback, callbackOnEnd);
            }

        }, 0L);
    }

    @Override
    public void showFullScreenLoading(final int fadeInDuration, final float alpha) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ExpressionListFragment_.super.showFullScreenLoading(fadeInDuration, alpha);
            }

        }, 0L);
    }

    @Override
    public void showXLoading(final int fadeInDuration) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ExpressionListFragment_.super.showXLoading(fadeInDuration);
            }

        }, 0L);
    }

    @Override
    public void showXLoading(final int fadeInDuration, final float alpha) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ExpressionListFragment_.super.showXLoading(fadeInDuration, alpha);
            }

        }, 0L);
    }

    /**
     * Returns null before onCreateView and after onDestroyView, so lookups only resolve while a
     * view exists.
     */
    @Override
    public<T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        // The cast is unchecked: a view of the wrong type surfaces as ClassCastException at the
        // caller's own cast, as in onViewChanged.
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fragment's own notifier is current only while init_ and super.onCreate run, so the
        // registration in init_ lands on this fragment's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restoring the previous notifier stops listeners registered later elsewhere from landing
        // on this fragment's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the parent wins; otherwise the fixed layout is inflated.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            contentView_ = inflater.inflate(R.layout.fragment_expression_list, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // View fields are cleared after super.onDestroyView so they don't outlive the hierarchy.
        super.onDestroyView();
        contentView_ = null;
        // Each of the six fields set in onViewChanged is nulled here, and all are looked up again
        // for the next view.
        hintImage = null;
        hintMessage = null;
        emptyScreenHint = null;
        favouritesEmptyScreenHint = null;
        expressionsRecycleView = null;
        root = null;
    }

    /**
     * Views are bound before setupBase and init, so both can use them.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        // findViewById returns null for an id absent from the layout, so a missing view leaves its
        // field null here and fails only when used.
        hintImage = ((android.widget.ImageView) hasViews.internalFindViewById(R.id.hintImage));
        hintMessage = ((android.widget.TextView) hasViews.internalFindViewById(R.id.hintMessage));
        emptyScreenHint = ((androidx.constraintlayout.widget.ConstraintLayout) hasViews.internalFindViewById(R.id.emptyScreenHint));
        favouritesEmptyScreenHint = ((android.widget.ScrollView) hasViews.internalFindViewById(R.id.favouritesEmptyScreenHint));
        expressionsRecycleView = ((androidx.recyclerview.widget.RecyclerView) hasViews.internalFindViewById(R.id.expressionsRecycleView));
        root = ((android.widget.RelativeLayout) hasViews.internalFindViewById(R.id.root));
        // Because this runs on each onViewCreated, init runs once for every new view, not once per
        // fragment.
        setupBase();
        init();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fired after super.onViewCreated, so the parent's view setup is done before views are
        // bound and init runs.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Each setter stores one value in the argument bundle, and build passes that bundle to the new
     * fragment.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, ExpressionListFragment>
    {


        @Override
        public ExpressionListFragment build() {
            // Creates the subclass rather than ExpressionListFragment, so the injection and
            // threading overrides apply to built fragments.
            ExpressionListFragment_ fragment_ = new ExpressionListFragment_();
            // Arguments can only be set before the fragment is attached; the instance is brand new
            // here, so this holds.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
