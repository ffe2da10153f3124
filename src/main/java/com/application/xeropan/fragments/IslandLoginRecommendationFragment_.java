/*
 * Extends the login banner fragment with its lifecycle wiring. onCreate injects the application
 * and services before the base onCreate runs, and onCreateView inflates the banner layout.
 * onViewCreated then fires the notifier, so onViewChanged binds the root and button and calls
 * setupBase and init. onDestroyView nulls those fields, which makes openContainer return early and
 * makes closeContainer answer its callback at once until a new view exists. The loading show and
 * hide calls are posted to the main thread instead of running in place.
 */
package com.application.xeropan.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.application.xeropan.R;
import com.application.xeropan.android.XeropanApplication_;
import com.application.xeropan.core.XAudioManager_;
import com.application.xeropan.net.WebServerService_;
import com.application.xeropan.utils.NotificationHelper_;
import com.application.xeropan.utils.UserActionManager_;
import com.application.xeropan.views.PulseLoadingView;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that wires the services and the two view fields onto IslandLoginRecommendationFragment
 * and posts its loading methods to the main thread. Create it through builder().
 */
public final class IslandLoginRecommendationFragment_ extends IslandLoginRecommendationFragment implements HasViews, OnViewChangedListener {

    /**
     * Per-instance notifier. onCreate makes it the current one only long enough for init_ to
     * register this fragment on it, and onViewCreated later fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    /**
     * Entry point for creating the banner. The builder returns this subclass, so the wiring below
     * applies to it.
     */
    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    private void init_(Bundle savedInstanceState) {
        // Registers on whichever notifier is current, which onCreate has set to this fragment's
        // own.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = XeropanApplication_.getInstance();
        notificationHelper = NotificationHelper_.getInstance_(getActivity());
        userActionManager = UserActionManager_.getInstance_(getActivity());
        audioManager = XAudioManager_.getInstance_(getActivity());
        webServerService = WebServerService_.getInstance_(getActivity());
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so a lookup at those times
        // gives onViewChanged null fields.
        return contentView_ == null ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier that was current, so it can be put back after
        // super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the injected services are already set when the base
        // onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the base class's view if it supplies one. Otherwise it inflates the banner layout
        // without attaching it, and the returned view is what the framework adds to container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_island_login_recommendation, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // With these fields null, openContainer returns early and closeContainer calls its
        // listener straight away.
        loginRecommendationRoot = null;
        loginRecommendationButton = null;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        loginRecommendationRoot = hasViews.internalFindViewById(R.id.loginRecommendationRoot);
        loginRecommendationButton = hasViews.internalFindViewById(R.id.loginRecommendationButton);
        // Binding comes first because init hides loginRecommendationRoot and sets a listener on
        // loginRecommendationButton, and both calls need the fields set.
        setupBase();
        init();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Calls onViewChanged on each listener registered on this notifier; in this class that is
        // the fragment itself.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void hideFullScreenLoading(final PulseLoadingView.DoneCallback doneCallback, final boolean removeAfterDone) {
        // runTask posts the base call to the main thread with no delay and returns at once. The
        // base method therefore runs later on the main thread, not inside this call.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                IslandLoginRecommendationFragment_.super.hideFullScreenLoading(doneCallback, removeAfterDone);
            }
        }, 0L);
    }

    @Override
    public void hideXLoading() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                IslandLoginRecommendationFragment_.super.hideXLoading();
            }
        }, 0L);
    }

    @Override
    public void hideXLoading(final PulseLoadingView.DoneCallback doneCallback) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                IslandLoginRecommendationFragment_.super.hideXLoading(doneCallback);
            }
        }, 0L);
    }

    @Override
    public void hideXLoading(final PulseLoadingView.DoneCallback doneCallback, final boolean removeAfterDone) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                IslandLoginRecommendationFragment_.super.hideXLoading(doneCallback, removeAfterDone);
            }
        }, 0L);
    }

    @Override
    public void showFullScreenLoading(final int fadeDuration, final float darkness) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                IslandLoginRecommendationFragment_.super.showFullScreenLoading(fadeDuration, darkness);
            }
        }, 0L);
    }

    @Override
    public void showXLoading(final int fadeDuration) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                IslandLoginRecommendationFragment_.super.showXLoading(fadeDuration);
            }
        }, 0L);
    }

    @Override
    public void showXLoading(final int fadeDuration, final float darkness) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                IslandLoginRecommendationFragment_.super.showXLoading(fadeDuration, darkness);
            }
        }, 0L);
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, IslandLoginRecommendationFragment> {
        @Override
        public IslandLoginRecommendationFragment build() {
            // build returns the subclass with the builder's argument Bundle attached.
            IslandLoginRecommendationFragment_ fragment_ = new IslandLoginRecommendationFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
