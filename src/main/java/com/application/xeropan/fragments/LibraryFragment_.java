/*
 * Wraps LibraryFragment with lifecycle wiring and thread dispatch. onCreate fills the service
 * fields and registers this object on its own notifier before the parent's onCreate runs.
 * onViewCreated fires that notifier, and onViewChanged binds the views and the click, then runs
 * setupBase and init. The request methods are overridden to run the parent's body on a
 * BackgroundExecutor pool thread. The view-changing methods post the parent's body to the main
 * thread, so the parent's code can call either kind from any thread.
 */
package com.application.xeropan.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.application.xeropan.R;
import com.application.xeropan.android.XeropanApplication_;
import com.application.xeropan.core.XAudioManager_;
import com.application.xeropan.models.dto.DailyLessonsDTO;
import com.application.xeropan.modules.LessonManager_;
import com.application.xeropan.modules.tooltip.TooltipManager_;
import com.application.xeropan.net.AnalyticsManager_;
import com.application.xeropan.net.WebServerService_;
import com.application.xeropan.shop.logic.SalesFlowManager_;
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
 * The library page of the island hub (the hub's pager makes it by class, so it has a public no-arg
 * constructor). Fills the beans, binds the views and the full catalogue button's click, runs
 * init, and moves the requests onto a background thread and the UI updates onto the main thread.
 */
@SuppressWarnings("ALL")
public final class LibraryFragment_ extends LibraryFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Root view returned by onCreateView. internalFindViewById resolves ids against it, and
     * onDestroyView nulls it.
     */
    private View contentView_;
    /**
     * Per-fragment notifier. It is the current one only during onCreate and is fired from
     * onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Entry point for creating the fragment with arguments; build returns this subclass.
     */
    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    /**
     * Runs before super.onCreate, so the arguments and beans are in place when the parent's
     * onCreate uses them.
     */
    private void init_(Bundle savedInstanceState) {
        // Registers on whichever notifier is current, which onCreate has just set to this
        // fragment's own.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = XeropanApplication_.getInstance();
        // Each bean below is looked up with getActivity(), which is attached by the time onCreate
        // runs.
        notificationHelper = NotificationHelper_.getInstance_(getActivity());
        userActionManager = UserActionManager_.getInstance_(getActivity());
        audioManager = XAudioManager_.getInstance_(getActivity());
        webServerService = WebServerService_.getInstance_(getActivity());
        tooltipManager = TooltipManager_.getInstance_(getActivity());
        lessonManager = LessonManager_.getInstance_(getActivity());
        // Unlike the other beans, the sales flow manager also receives this fragment.
        salesFlowManager = SalesFlowManager_.getInstance_(getActivity(), this);
        analyticsManager = AnalyticsManager_.getInstance_(getActivity());
    }

    @Override
    void reFetchLesson(final int lessonId) {
        // The call returns at once and the parent's request body runs later on a pool thread.
        // Callers can't assume it has finished when this method returns.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    // Calling through LibraryFragment_.super runs the parent's body directly.
                    // Calling reFetchLesson by name here would hit this override and submit
                    // another task each time.
                    LibraryFragment_.super.reFetchLesson(lessonId);
                } catch (Throwable e) {
                    // Anything thrown by the parent's body is handed to the default
                    // uncaught-exception handler instead of being dropped inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    protected void getDailyLessons() {
        // Same dispatch as reFetchLesson: the parent's getDailyLessons runs on a pool thread, not
        // on the caller's thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    LibraryFragment_.super.getDailyLessons();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void refreshDailyLessons(final boolean forceUpdate) {
        // forceUpdate is captured as a final and passed unchanged to the parent on the pool
        // thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    LibraryFragment_.super.refreshDailyLessons(forceUpdate);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    protected void fetchPage(final int page) {
        // The page number is captured at call time, so each task fetches the page it was given
        // even when several calls are queued.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    LibraryFragment_.super.fetchPage(page);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    protected void updateDailyLessonAdapter(final DailyLessonsDTO dailyLessonsDTO) {
        // Posted to the main-thread handler, so the parent's adapter update runs after this call
        // returns, whichever thread called it. The DTO reference is captured as passed.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LibraryFragment_.super.updateDailyLessonAdapter(dailyLessonsDTO);
            }

        }, 0L);
    }

    @Override
    protected void hideRemainingTimeUntilBlockContainer() {
        // Any caller, including code on a pool thread, gets the parent's view change run on the
        // main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LibraryFragment_.super.hideRemainingTimeUntilBlockContainer();
            }

        }, 0L);
    }

    @Override
    protected void addTimeInLessonsCallback() {
        // The parent's addTimeInLessonsCallback also runs on the main thread, after this call has
        // returned.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LibraryFragment_.super.addTimeInLessonsCallback();
            }

        }, 0L);
    }

    @Override
    public void hideFullScreenLoading(final PulseLoadingView.DoneCallback doneCallback, final boolean callbackOnEnd) {
        // Both arguments are captured and forwarded unchanged to the parent's version.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LibraryFragment_.super.hideFullScreenLoading(doneCallback, callbackOnEnd);
            }

        }, 0L);
    }

    @Override
    public void hideXLoading() {
        // Each hideXLoading overload is wrapped on its own, so the main-thread dispatch holds
        // whichever overload a caller picks.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LibraryFragment_.super.hideXLoading();
            }

        }, 0L);
    }

    @Override
    public void hideXLoading(final PulseLoadingView.DoneCallback doneCallback) {
        // doneCallback is captured and handed to the parent's version unchanged; when it fires is
        // up to the parent's code.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LibraryFragment_.super.hideXLoading(doneCallback);
            }

        }, 0L);
    }

    @Override
    public void hideXLoading(final PulseLoadingView.DoneCallback doneCallback, final boolean callbackOnEnd) {
        // callbackOnEnd is forwarded as given; what it controls is decided by the parent's method.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LibraryFragment_.super.hideXLoading(doneCallback, callbackOnEnd);
            }

        }, 0L);
    }

    @Override
    public void showFullScreenLoading(final int fadeInDuration, final float alpha) {
        // The fade duration and alpha are captured at call time and applied when the main thread
        // runs the task.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LibraryFragment_.super.showFullScreenLoading(fadeInDuration, alpha);
            }

        }, 0L);
    }

    @Override
    public void showXLoading(final int fadeInDuration) {
        // Show and hide calls made from one thread are posted in call order, so a show followed by
        // a hide runs in that order on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LibraryFragment_.super.showXLoading(fadeInDuration);
            }

        }, 0L);
    }

    @Override
    public void showXLoading(final int fadeInDuration, final float alpha) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LibraryFragment_.super.showXLoading(fadeInDuration, alpha);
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
        // The cast is unchecked: asking for the wrong view type shows up as a ClassCastException
        // where the caller assigns the result.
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
            contentView_ = inflater.inflate(R.layout.fragment_library, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // View fields are cleared after super.onDestroyView so they don't outlive the hierarchy.
        super.onDestroyView();
        contentView_ = null;
        weeklyLessonsSectionTitle = null;
        weeklyLessonRecycleView = null;
        proBanner = null;
        notchContainer = null;
        buttonContainer = null;
        expressionLearnerButton = null;
        teachBotButton = null;
        grammarButton = null;
        fullCatalogueButton = null;
        fullCatalogueIcon = null;
        fullCatalogueLoading = null;
        fullCatalogueText = null;
        remainingTimeUntilBlockContainer = null;
        remainingTimeUntilBlock = null;
        timerProgressBar = null;
    }

    /**
     * Views are bound before setupBase and init, so both can use them.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        weeklyLessonsSectionTitle = ((android.widget.TextView) hasViews.internalFindViewById(R.id.weeklyLessonsSectionTitle));
        weeklyLessonRecycleView = ((androidx.recyclerview.widget.RecyclerView) hasViews.internalFindViewById(R.id.weeklyLessonRecycleView));
        proBanner = ((com.application.xeropan.shop.view.ProBannerView) hasViews.internalFindViewById(R.id.proBanner));
        notchContainer = ((android.widget.FrameLayout) hasViews.internalFindViewById(R.id.notchContainer));
        buttonContainer = ((android.widget.RelativeLayout) hasViews.internalFindViewById(R.id.buttonContainer));
        expressionLearnerButton = ((com.application.xeropan.views.LibraryButtonView) hasViews.internalFindViewById(R.id.expressionLearnerButton));
        teachBotButton = ((com.application.xeropan.views.LibraryButtonView) hasViews.internalFindViewById(R.id.teachBotButton));
        grammarButton = ((com.application.xeropan.views.LibraryButtonView) hasViews.internalFindViewById(R.id.grammarButton));
        fullCatalogueButton = ((android.widget.LinearLayout) hasViews.internalFindViewById(R.id.fullCatalogueButton));
        fullCatalogueIcon = ((android.widget.ImageView) hasViews.internalFindViewById(R.id.fullCatalogueIcon));
        fullCatalogueLoading = ((com.github.rahatarmanahmed.cpv.CircularProgressView) hasViews.internalFindViewById(R.id.fullCatalogueLoading));
        fullCatalogueText = ((android.widget.TextView) hasViews.internalFindViewById(R.id.fullCatalogueText));
        remainingTimeUntilBlockContainer = ((androidx.cardview.widget.CardView) hasViews.internalFindViewById(R.id.remainingTimeUntilBlockContainer));
        remainingTimeUntilBlock = ((android.widget.TextView) hasViews.internalFindViewById(R.id.remainingTimeUntilBlock));
        timerProgressBar = ((com.github.rahatarmanahmed.cpv.CircularProgressView) hasViews.internalFindViewById(R.id.timerProgressBar));
        {
            // Looks up full_catalogue_button separately from the fullCatalogueButton field. If the
            // layout has no such view, no listener is set and fullCatalogueClick is never reached
            // from here.
            View view = hasViews.internalFindViewById(R.id.full_catalogue_button);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        LibraryFragment_.this.fullCatalogueClick();
                    }

                });
            }
        }
        setupBase();
        init();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The parent's onViewCreated finishes before the views are bound, so it can't use the
        // bound view fields.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Each setter stores one value in the argument bundle, and build passes that bundle to the new
     * fragment.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, LibraryFragment>
    {


        @Override
        public LibraryFragment build() {
            // args holds whatever was put in through the builder; the new fragment reads it back
            // with getArguments().
            LibraryFragment_ fragment_ = new LibraryFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
