/*
 * Wraps NotificationsFragment with lifecycle wiring and thread dispatch. onCreate runs init_ to
 * register on this fragment's notifier and fill the application and service fields before the
 * parent's onCreate. onViewCreated fires the notifier, so onViewChanged binds the five views and
 * then runs setupBase and init. The notification requests and the friend-profile opener run the
 * parent's body on a BackgroundExecutor pool thread. The list update, the classroom navigation and
 * the loading overlays are posted to the main thread.
 */
package com.application.xeropan.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.application.xeropan.R;
import com.application.xeropan.android.XeropanApplication_;
import com.application.xeropan.core.XAudioManager_;
import com.application.xeropan.core.XFragment;
import com.application.xeropan.models.dto.InAppNotificationsWrapperDTO;
import com.application.xeropan.net.WebServerService_;
import com.application.xeropan.tests.view.NotificationEmptyView;
import com.application.xeropan.utils.NotificationHelper_;
import com.application.xeropan.utils.UserActionManager_;
import com.application.xeropan.views.PulseLoadingView;
import com.facebook.shimmer.ShimmerFrameLayout;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of NotificationsFragment that injects the application and the services, binds the
 * views, and runs the @Background requests on a pool thread and the @UiThread methods on the main
 * thread.
 */
public final class NotificationsFragment_
    extends NotificationsFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Root view from onCreateView; lookups resolve against it, and it is nulled in onDestroyView.
     */
    private View contentView_;
    /**
     * This fragment's own notifier, current only during onCreate and fired from onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Entry point that returns a builder whose build creates this subclass.
     */
    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is installed only while init_ and super.onCreate run, so the
        // listener registered in init_ attaches here; the earlier notifier is restored after.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
        // Registers on the notifier onCreate has just made current, which is this fragment's own.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = XeropanApplication_.getInstance();
        // NotificationsFragment redeclares app and adds its own service; XFragment's copies are
        // filled as well, since the fragment also calls the inherited webServerService.
        ((XFragment) this).app = app;
        // service and webServerService are both filled from WebServerService_.getInstance_, once
        // here and once below.
        service = WebServerService_.getInstance_(getActivity());
        // Activity-scoped beans are looked up with getActivity(), which is attached by the time
        // onCreate runs.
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
            contentView_ = inflater.inflate(R.layout.fragment_notifications, container, false);
        }
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The parent's onViewCreated runs before the view fields are bound, so it can't use them.
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onDestroyView() {
        // Drops the view references so the fragment does not keep the destroyed hierarchy.
        super.onDestroyView();
        contentView_ = null;
        shimmerLayout = null;
        emptyView = null;
        loginContainer = null;
        notificationsRoot = null;
        sectionRecyclerView = null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Before onCreateView and after onDestroyView every lookup returns null.
        if (contentView_ == null) {
            return null;
        }
        // The cast is unchecked: a wrong expected type fails with ClassCastException at the
        // caller's assignment.
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // All five fields are bound before setupBase and init run. An id missing from the layout
        // leaves its field null.
        shimmerLayout = ((ShimmerFrameLayout) hasViews.internalFindViewById(R.id.shimmerLayout));
        emptyView = ((NotificationEmptyView) hasViews.internalFindViewById(R.id.emptyView));
        loginContainer = ((FrameLayout) hasViews.internalFindViewById(R.id.loginContainer));
        notificationsRoot = ((ConstraintLayout) hasViews.internalFindViewById(R.id.notificationsRoot));
        sectionRecyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.sectionRecyclerView));
        setupBase();
        init();
    }

    @Override
    public void getInAppNotifications(final boolean forRefresh) {
        // Returns at once; the parent's fetch runs on a pool thread with forRefresh captured as
        // passed.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    // Calling through NotificationsFragment_.super reaches the parent's body.
                    // Calling the method by name would hit this override and submit another task
                    // each time.
                    NotificationsFragment_.super.getInAppNotifications(forRefresh);
                } catch (Throwable e) {
                    // Anything thrown by the parent's body goes to the default uncaught-exception
                    // handler rather than being lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void loadMoreNotifications() {
        // Each call submits its own task; this override does not drop or merge repeat calls.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    NotificationsFragment_.super.loadMoreNotifications();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void openFriendProfile(final int userId) {
        // userId is captured at call time, and the parent's openFriendProfile body runs off the
        // main thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    NotificationsFragment_.super.openFriendProfile(userId);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    protected void initInAppNotifications(final InAppNotificationsWrapperDTO inAppNotificationsWrapperDTO, final boolean forRefresh) {
        // Posted to the main thread so results produced on a pool thread can reach the list views.
        // Both arguments are passed through unchanged.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                NotificationsFragment_.super.initInAppNotifications(inAppNotificationsWrapperDTO, forRefresh);
            }

        }
        , 0);
    }

    @Override
    void navigateToClassroomPage(final String classRoomId) {
        // classRoomId is captured, and the parent's navigation runs on the main thread after this
        // call returns.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                NotificationsFragment_.super.navigateToClassroomPage(classRoomId);
            }

        }
        , 0);
    }

    @Override
    public void showXLoading(final int fadeInDuration) {
        // Each loading-overlay method posts the parent's version to the main thread in call order,
        // whichever thread calls it.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                NotificationsFragment_.super.showXLoading(fadeInDuration);
            }

        }
        , 0);
    }

    @Override
    public void showXLoading(final int fadeInDuration, final float alpha) {
        // Duration and alpha are captured at call time and applied when the main thread runs the
        // task.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                NotificationsFragment_.super.showXLoading(fadeInDuration, alpha);
            }

        }
        , 0);
    }

    @Override
    public void hideXLoading() {
        // Each hideXLoading overload is wrapped separately, so any overload a caller picks ends up
        // on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                NotificationsFragment_.super.hideXLoading();
            }

        }
        , 0);
    }

    @Override
    public void hideXLoading(final PulseLoadingView.DoneCallback doneCallback) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                NotificationsFragment_.super.hideXLoading(doneCallback);
            }

        }
        , 0);
    }

    @Override
    public void hideXLoading(final PulseLoadingView.DoneCallback doneCallback, final boolean force) {
        // force is forwarded as given; its meaning is set by the parent's method.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                NotificationsFragment_.super.hideXLoading(doneCallback, force);
            }

        }
        , 0);
    }

    @Override
    public void showFullScreenLoading(final int fadeInDuration, final float alpha) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                NotificationsFragment_.super.showFullScreenLoading(fadeInDuration, alpha);
            }

        }
        , 0);
    }

    @Override
    public void hideFullScreenLoading(final PulseLoadingView.DoneCallback doneCallback, final boolean force) {
        // doneCallback and force are captured and passed unchanged to the parent's version on the
        // main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                NotificationsFragment_.super.hideFullScreenLoading(doneCallback, force);
            }

        }
        , 0);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, NotificationsFragment>
    {


        /**
         * Builds the subclass, so the wiring above applies.
         */
        @Override
        public NotificationsFragment build() {
            NotificationsFragment_ fragment_ = new NotificationsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
