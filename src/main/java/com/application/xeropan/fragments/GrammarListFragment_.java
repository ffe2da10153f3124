/*
 * Pairs each lifecycle step of GrammarListFragment with the setup it needs. onCreate reads the
 * bundle into level and tooltipOnScreen, then fetches the base-class services and the grammar data
 * provider. After the view exists, onViewCreated fires the fragment's own notifier, which binds
 * the two views and runs setupBase and init. Every loading show or hide is posted to the UI
 * thread, and onDestroyView drops the view references.
 */
package com.application.xeropan.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.application.xeropan.R;
import com.application.xeropan.android.XeropanApplication_;
import com.application.xeropan.core.XAudioManager_;
import com.application.xeropan.modules.GrammarDataProvider_;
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
 * Fills the injected fields and the fragment arguments (level, tooltipOnScreen), binds the views
 * and runs init. Pages are made by FragmentPagerItems from the class and an argument bundle, or
 * from a <fragment> tag (the search results page, no arguments).
 */
@SuppressWarnings("ALL")
public final class GrammarListFragment_ extends GrammarListFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * The builder writes and injectFragmentArguments_ reads these keys, so renaming one breaks
     * both sides together.
     */
    public final static String LEVEL_ARG = "level";
    public final static String TOOLTIP_ON_SCREEN_ARG = "tooltipOnScreen";
    private View contentView_;
    /**
     * Each fragment has its own notifier, so onViewCreated reaches only this instance's
     * onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    private void init_(Bundle savedInstanceState) {
        // The listener goes onto whichever notifier is current, which onCreate has just swapped to
        // onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The arguments are read before the views exist, so init already sees the real level;
        // without a level key it stays SEARCH_RESULTS (-1) and the page subscribes to search.
        injectFragmentArguments_();
        app = XeropanApplication_.getInstance();
        notificationHelper = NotificationHelper_.getInstance_(getActivity());
        userActionManager = UserActionManager_.getInstance_(getActivity());
        audioManager = XAudioManager_.getInstance_(getActivity());
        webServerService = WebServerService_.getInstance_(getActivity());
        // The provider is fetched with the activity as context, which lets pages of one screen use
        // the same provider.
        grammarDataProvider = GrammarDataProvider_.getInstance_(getActivity());
    }

    /**
     * Only keys present in the bundle overwrite fields; a missing key, or a null bundle, leaves
     * the field at its default.
     */
    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey(LEVEL_ARG)) {
                level = args_.getInt(LEVEL_ARG);
            }
            if (args_.containsKey(TOOLTIP_ON_SCREEN_ARG)) {
                tooltipOnScreen = args_.getBoolean(TOOLTIP_ON_SCREEN_ARG);
            }
        }
    }

    @Override
    public void hideFullScreenLoading(final PulseLoadingView.DoneCallback doneCallback, final boolean callbackOnEnd) {
        // Every loading override from here on posts its super call to the UI thread with zero
        // delay, so background code may call it; the call returns at once and the animation starts
        // when the main thread runs the task.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                GrammarListFragment_.super.hideFullScreenLoading(doneCallback, callbackOnEnd);
            }

        }, 0L);
    }

    @Override
    public void hideXLoading() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                GrammarListFragment_.super.hideXLoading();
            }

        }, 0L);
    }

    @Override
    public void hideXLoading(final PulseLoadingView.DoneCallback doneCallback) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                GrammarListFragment_.super.hideXLoading(doneCallback);
            }

        }, 0L);
    }

    @Override
    public void hideXLoading(final PulseLoadingView.DoneCallback doneCallback, final boolean callbackOnEnd) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                GrammarListFragment_.super.hideXLoading(doneCallback, callbackOnEnd);
            }

        }, 0L);
    }

    @Override
    public void showFullScreenLoading(final int fadeInDuration, final float alpha) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                GrammarListFragment_.super.showFullScreenLoading(fadeInDuration, alpha);
            }

        }, 0L);
    }

    @Override
    public void showXLoading(final int fadeInDuration) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                GrammarListFragment_.super.showXLoading(fadeInDuration);
            }

        }, 0L);
    }

    @Override
    public void showXLoading(final int fadeInDuration, final float alpha) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                GrammarListFragment_.super.showXLoading(fadeInDuration, alpha);
            }

        }, 0L);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Before onCreateView or after onDestroyView there is no content view, so lookups give
        // null instead of throwing.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fragment's own notifier is current only while init_ and super.onCreate run, so the
        // registration in init_ lands on this fragment's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the parent wins; otherwise the fixed layout is inflated.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_grammar_list, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // View fields are cleared after super.onDestroyView so they don't outlive the hierarchy.
        super.onDestroyView();
        contentView_ = null;
        grammarRecyclerView = null;
        grammarListEmpty = null;
    }

    /**
     * Views are bound before setupBase and init, so both can use them.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        grammarRecyclerView = ((androidx.recyclerview.widget.RecyclerView) hasViews.internalFindViewById(R.id.grammarRecyclerView));
        grammarListEmpty = ((android.widget.TextView) hasViews.internalFindViewById(R.id.grammarListEmpty));
        setupBase();
        // init runs on every view creation, so a view rebuilt after onDestroyView subscribes to
        // the provider again; the parent's onDestroyView unsubscribes, keeping each view to one
        // subscription.
        init();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The notification fires only after the parent's onViewCreated, so the views are bound
        // after whatever setup the parent does there.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Each setter stores one value in the argument bundle, and build passes that bundle to the new
     * fragment.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, GrammarListFragment>
    {


        @Override
        public GrammarListFragment build() {
            // The subclass is built, not GrammarListFragment, because only it injects the
            // arguments and binds the views.
            GrammarListFragment_ fragment_ = new GrammarListFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ level(int level) {
            // For example, level(-1) stores the same value as leaving level out, and both give the
            // search results page.
            args.putInt(LEVEL_ARG, level);
            return this;
        }

        public FragmentBuilder_ tooltipOnScreen(boolean tooltipOnScreen) {
            // When this is true, init pads the list top by grammar_tooltip_space until
            // resetDefaultMargin sets the top padding back to zero.
            args.putBoolean(TOOLTIP_ON_SCREEN_ARG, tooltipOnScreen);
            return this;
        }

    }

}
