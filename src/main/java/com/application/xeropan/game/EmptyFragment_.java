/*
 * Extends EmptyFragment so that its collaborators are filled in, its layout is inflated when the
 * parent returns no view, and its loading show/hide calls run on the UI thread. In onCreate it
 * briefly installs its own OnViewChangedNotifier, so init_ registers this instance with that
 * notifier. onViewCreated then fires the notifier, which calls onViewChanged to run setupBase and
 * init once the view exists. contentView_ holds the root view from onCreateView to onDestroyView
 * and backs internalFindViewById. Instances come from builder(), which attaches the builder's
 * arguments.
 */
package com.application.xeropan.game;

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

public final class EmptyFragment_ extends EmptyFragment implements HasViews, OnViewChangedListener {

    /**
     * Non-null only between onCreateView and onDestroyView.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before the view is created or after it is destroyed. The cast is unchecked,
        // so a wrong T fails only where the caller uses the result.
        return contentView_ == null? null: (T) contentView_.findViewById(id);
    }

    /**
     * Runs before super.onCreate, so the parent's onCreate already sees these fields set.
     */
    private void init_(Bundle savedInstanceState) {
        app = XeropanApplication_.getInstance();
        notificationHelper = NotificationHelper_.getInstance_(getActivity());
        userActionManager = UserActionManager_.getInstance_(getActivity());
        audioManager = XAudioManager_.getInstance_(getActivity());
        webServerService = WebServerService_.getInstance_(getActivity());
        // Registers with whichever notifier is current, which onCreate has just set to
        // onViewChangedNotifier_.
        org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap is undone after super.onCreate, so listeners registered elsewhere later do not
        // end up on this fragment's notifier.
        org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Falls back to fragment_empty when the parent supplies no view. attachToRoot is false
        // because the fragment manager adds the view to the container.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_empty, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the reference makes later lookups return null and avoids keeping the destroyed
        // view alive.
        contentView_ = null;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // setupBase must run before init, and both only after the view exists.
        setupBase();
        init();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires after the parent's onViewCreated, so its view setup is done before setupBase and
        // init run.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void hideFullScreenLoading(final PulseLoadingView.DoneCallback doneCallback, final boolean callbackOnEnd) {
        // Passes the parent call to UiThreadExecutor with an empty task id and no delay, so this
        // can be called from any thread. The arguments are captured as finals for the Runnable.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                EmptyFragment_.super.hideFullScreenLoading(doneCallback, callbackOnEnd);
            }
        }, 0L);
    }

    @Override
    public void hideXLoading() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                EmptyFragment_.super.hideXLoading();
            }
        }, 0L);
    }

    @Override
    public void hideXLoading(final PulseLoadingView.DoneCallback doneCallback) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                EmptyFragment_.super.hideXLoading(doneCallback);
            }
        }, 0L);
    }

    @Override
    public void hideXLoading(final PulseLoadingView.DoneCallback doneCallback, final boolean callbackOnEnd) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                EmptyFragment_.super.hideXLoading(doneCallback, callbackOnEnd);
            }
        }, 0L);
    }

    /**
     * Same UI-thread routing as the hide methods, so the fade-in starts on the main thread.
     */
    @Override
    public void showFullScreenLoading(final int fadeInDuration, final float alpha) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                EmptyFragment_.super.showFullScreenLoading(fadeInDuration, alpha);
            }
        }, 0L);
    }

    @Override
    public void showXLoading(final int fadeInDuration) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                EmptyFragment_.super.showXLoading(fadeInDuration);
            }
        }, 0L);
    }

    @Override
    public void showXLoading(final int fadeInDuration, final float alpha) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                EmptyFragment_.super.showXLoading(fadeInDuration, alpha);
            }
        }, 0L);
    }

    /**
     * Returns EmptyFragment_ instead of EmptyFragment, so the injection and lifecycle hooks above
     * are active.
     */
    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, EmptyFragment> {

        @Override
        public EmptyFragment build() {
            EmptyFragment_ fragment_ = new EmptyFragment_();
            // args is the Bundle collected by FragmentBuilder and is set before the fragment is
            // handed out.
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
