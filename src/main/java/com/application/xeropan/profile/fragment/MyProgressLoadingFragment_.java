/*
 * Extends MyProgressLoadingFragment so it gets its services, its layout and main-thread posting.
 * onCreate registers the fragment with its own notifier and assigns the application and four
 * helper services; onCreateView inflates fragment_my_progress_loading, and onViewCreated fires the
 * notifier. Its onViewChanged binds no view fields and only calls setupBase. The loading methods
 * post their superclass calls to the main thread and return at once, and the static builder makes
 * instances with their arguments set.
 */
package com.application.xeropan.profile.fragment;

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

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of MyProgressLoadingFragment that injects the services and inflates its layout.
 */
public final class MyProgressLoadingFragment_
    extends MyProgressLoadingFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Root returned by onCreateView; it is null before onCreateView and after onDestroyView, and
     * every lookup depends on it.
     */
    private View contentView_;
    /**
     * Holds only this fragment as listener and fires once per onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * A fresh builder per call; build() on it returns this subclass.
     */
    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is installed only while init_ and super.onCreate run, so the
        // listener registered in init_ attaches here; the earlier notifier is restored after.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Services are in place before super.onCreate, so the superclass's onCreate can use them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The application comes from its static instance, the other four from singletons keyed to
        // the hosting activity.
        app = XeropanApplication_.getInstance();
        notificationHelper = NotificationHelper_.getInstance_(getActivity());
        userActionManager = UserActionManager_.getInstance_(getActivity());
        audioManager = XAudioManager_.getInstance_(getActivity());
        webServerService = WebServerService_.getInstance_(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated only when the superclass supplies no view of its own.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // attachToRoot is false: the fragment manager attaches the returned view itself.
            contentView_ = inflater.inflate(R.layout.fragment_my_progress_loading, container, false);
        }
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires after the superclass's onViewCreated, which leads to onViewChanged and so to
        // setupBase.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onDestroyView() {
        // Drops the view references so the fragment does not keep the destroyed hierarchy.
        super.onDestroyView();
        // Only the root needs clearing, since this fragment keeps no other view fields.
        contentView_ = null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Before onCreateView and after onDestroyView every lookup returns null.
        if (contentView_ == null) {
            return null;
        }
        // Unchecked cast: a wrong view type shows up as a ClassCastException at the caller, and a
        // missing id gives null.
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // With no view fields to bind, setupBase is the only step, run once for each new view.
        setupBase();
    }

    @Override
    public void showXLoading(final int fadeInDuration) {
        // Posts the superclass call to the main thread with no delay and returns at once, even on
        // the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                MyProgressLoadingFragment_.super.showXLoading(fadeInDuration);
            }

        }
        , 0);
    }

    @Override
    public void showXLoading(final int fadeInDuration, final float alpha) {
        // Same pattern for the other loading methods: calls posted from one thread run in the
        // order made.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                MyProgressLoadingFragment_.super.showXLoading(fadeInDuration, alpha);
            }

        }
        , 0);
    }

    @Override
    public void hideXLoading() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                MyProgressLoadingFragment_.super.hideXLoading();
            }

        }
        , 0);
    }

    @Override
    public void hideXLoading(final PulseLoadingView.DoneCallback doneCallback) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                MyProgressLoadingFragment_.super.hideXLoading(doneCallback);
            }

        }
        , 0);
    }

    @Override
    public void hideXLoading(final PulseLoadingView.DoneCallback doneCallback, final boolean force) {
        // doneCallback and force pass through unchanged; only the thread and the timing differ.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                MyProgressLoadingFragment_.super.hideXLoading(doneCallback, force);
            }

        }
        , 0);
    }

    @Override
    public void showFullScreenLoading(final int fadeInDuration, final float alpha) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                MyProgressLoadingFragment_.super.showFullScreenLoading(fadeInDuration, alpha);
            }

        }
        , 0);
    }

    @Override
    public void hideFullScreenLoading(final PulseLoadingView.DoneCallback doneCallback, final boolean force) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                MyProgressLoadingFragment_.super.hideFullScreenLoading(doneCallback, force);
            }

        }
        , 0);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, MyProgressLoadingFragment>
    {


        /**
         * Builds the subclass, so the wiring above applies.
         */
        @Override
        public MyProgressLoadingFragment build() {
            // The builder's args become the fragment's arguments before it is returned and added.
            MyProgressLoadingFragment_ fragment_ = new MyProgressLoadingFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
