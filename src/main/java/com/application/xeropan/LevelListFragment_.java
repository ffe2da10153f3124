/*
 * Extends LevelListFragment so that its services are assigned and its saved notchSize restored
 * before the parent's onCreate runs, and its view fields are bound once the view exists. The view
 * comes from the parent's onCreateView or, when that returns null, from inflating the level-list
 * layout. onViewCreated then fires the notifier, which binds the fields in onViewChanged and calls
 * setupBase and init. onDestroyView clears the stored view and each bound field, and
 * internalFindViewById returns null until the next onCreateView.
 */
package com.application.xeropan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.application.xeropan.android.XeropanApplication_;
import com.application.xeropan.core.XAudioManager_;
import com.application.xeropan.core.XFragment;
import com.application.xeropan.modules.tooltip.TooltipManager_;
import com.application.xeropan.net.AnalyticsManager_;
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
import org.jdeferred.Deferred;

/**
 * Subclass that wires the services, view fields and saved notchSize onto LevelListFragment and
 * moves its @Background and @UiThread methods onto a background pool or the main thread. Create
 * it through builder().
 */
public final class LevelListFragment_ extends LevelListFragment implements HasViews, OnViewChangedListener {

    /**
     * Per-fragment notifier that holds this fragment as its listener. onViewCreated is where it
     * fires.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root view returned from onCreateView, and the only source for internalFindViewById.
     */
    private View contentView_;

    /**
     * Each call returns a new builder. Arguments set on it become the fragment's arguments in
     * build().
     */
    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    /**
     * Runs before super.onCreate so LevelListFragment already has its collaborators and restored
     * notchSize there. The listener registration lands on this fragment's own notifier.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // LevelListFragment declares its own app and webServerService, which hide XFragment's; both
        // copies are filled.
        ((XFragment) this).app = XeropanApplication_.getInstance();
        ((XFragment) this).webServerService = WebServerService_.getInstance_(getActivity());
        // getActivity() serves as the context. Because onCreate follows attachment, it is non-null
        // at this point.
        this.app = XeropanApplication_.getInstance();
        this.notificationHelper = NotificationHelper_.getInstance_(getActivity());
        this.userActionManager = UserActionManager_.getInstance_(getActivity());
        this.audioManager = XAudioManager_.getInstance_(getActivity());
        this.webServerService = WebServerService_.getInstance_(getActivity());
        this.tooltipManager = TooltipManager_.getInstance_(getActivity());
        this.analyticsManager = AnalyticsManager_.getInstance_(getActivity());
        restoreSavedInstanceState_(savedInstanceState);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // On first creation there is no bundle, so notchSize keeps its field default.
        if (savedInstanceState == null) {
            return;
        }
        // getInt gives 0 if the key is missing from a non-null bundle.
        this.notchSize = savedInstanceState.getInt("notchSize");
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // contentView_ is null before onCreateView and after onDestroyView, so lookups then give
        // null.
        return contentView_ == null ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The same notifier swap as the activity: onViewChangedNotifier_ is current only during
        // init_ and super.onCreate, so the registration in init_ goes to it.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's view wins if there is one. Only a null result falls back to inflating
        // fragment_level_list.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            contentView_ = inflater.inflate(R.layout.fragment_level_list, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing these drops the references to the old view tree while the fragment lives on, so
        // stale views cannot be used after the view is gone.
        contentView_ = null;
        circularProgressView = null;
        root = null;
        levelListTooltipContainer = null;
        notchContainer = null;
        startPlacementTestButton = null;
        levelRecyclerView = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This key must match the one read in restoreSavedInstanceState_.
        outState.putInt("notchSize", notchSize);
    }

    /**
     * Runs once per view creation, from onViewCreated. setupBase and init come after the fields
     * are bound.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        // No casts are needed: the generic internalFindViewById infers T from the type of each
        // field.
        circularProgressView = hasViews.internalFindViewById(R.id.circularProgressView);
        root = hasViews.internalFindViewById(R.id.root);
        levelListTooltipContainer = hasViews.internalFindViewById(R.id.levelListTooltipContainer);
        notchContainer = hasViews.internalFindViewById(R.id.notchContainer);
        startPlacementTestButton = hasViews.internalFindViewById(R.id.startPlacementTestButton);
        levelRecyclerView = hasViews.internalFindViewById(R.id.levelRecyclerView);
        setupBase();
        init();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Notifying after super.onViewCreated lets the parent's own onViewCreated run before the
        // fields are bound and init is called.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Hands the parent method to a background pool and returns at once. A throwable goes to the
     * default uncaught-exception handler.
     */
    @Override
    public void fetchIslands(final Deferred deferred) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    LevelListFragment_.super.fetchIslands(deferred);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void getPlacementTest() {
        // Runs on a pool thread, so whatever the parent's getPlacementTest does happens off the
        // main thread, after this call returns.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    LevelListFragment_.super.getPlacementTest();
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void fetchMonster(final int level) {
        // level is captured as final and passed unchanged to the parent.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    LevelListFragment_.super.fetchMonster(level);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Queued to the main thread with zero delay; returns immediately.
     */
    @Override
    public void refreshList() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                LevelListFragment_.super.refreshList();
            }
        }, 0L);
    }

    @Override
    void initLevelList() {
        // Main-thread tasks posted from one thread run in posting order, so an initLevelList
        // posted before a refreshList runs first.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                LevelListFragment_.super.initLevelList();
            }
        }, 0L);
    }

    @Override
    public void setUpLevelsAfterMonsterSuccess(final int id) {
        // id is captured and reaches the parent unchanged when the main thread runs the task.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                LevelListFragment_.super.setUpLevelsAfterMonsterSuccess(id);
            }
        }, 0L);
    }

    @Override
    public void hideFullScreenLoading(final PulseLoadingView.DoneCallback doneCallback, final boolean removeAfterDone) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                LevelListFragment_.super.hideFullScreenLoading(doneCallback, removeAfterDone);
            }
        }, 0L);
    }

    @Override
    public void hideXLoading() {
        // Each of the three hideXLoading overloads posts the matching parent overload, and none
        // supplies default arguments itself.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                LevelListFragment_.super.hideXLoading();
            }
        }, 0L);
    }

    @Override
    public void hideXLoading(final PulseLoadingView.DoneCallback doneCallback) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                LevelListFragment_.super.hideXLoading(doneCallback);
            }
        }, 0L);
    }

    @Override
    public void hideXLoading(final PulseLoadingView.DoneCallback doneCallback, final boolean removeAfterDone) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                LevelListFragment_.super.hideXLoading(doneCallback, removeAfterDone);
            }
        }, 0L);
    }

    @Override
    public void showFullScreenLoading(final int fadeDuration, final float darkness) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                LevelListFragment_.super.showFullScreenLoading(fadeDuration, darkness);
            }
        }, 0L);
    }

    @Override
    public void showXLoading(final int fadeDuration) {
        // The two showXLoading overloads likewise forward their own arguments to the matching
        // parent overload.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                LevelListFragment_.super.showXLoading(fadeDuration);
            }
        }, 0L);
    }

    @Override
    public void showXLoading(final int fadeDuration, final float darkness) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                LevelListFragment_.super.showXLoading(fadeDuration, darkness);
            }
        }, 0L);
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, LevelListFragment> {
        @Override
        public LevelListFragment build() {
            // build() makes the wired subclass, though its return type is LevelListFragment. args
            // is the bundle the builder collected.
            LevelListFragment_ fragment_ = new LevelListFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
