/*
 * Wires UxFriendsFragment into the fragment lifecycle in a fixed order. onCreate installs this
 * instance's view-change notifier, and inside that window init_ registers the fragment, copies the
 * two boolean arguments and fetches the service instances. Once the view exists, onViewCreated
 * fires the notifier, which lands in onViewChanged. That method looks up the four views and then
 * runs setupBase and init. Request methods are moved to a pool thread and screen updates to the
 * main thread, and each override calls the superclass body there. FragmentBuilder_ is how the
 * fragment is created with arguments.
 */
package com.application.xeropan.profile.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.application.xeropan.R;
import com.application.xeropan.android.XeropanApplication_;
import com.application.xeropan.core.XAudioManager_;
import com.application.xeropan.models.dto.FriendDTO;
import com.application.xeropan.models.dto.InAppNotificationsWrapperDTO;
import com.application.xeropan.net.WebServerService_;
import com.application.xeropan.utils.NotificationHelper_;
import com.application.xeropan.utils.UserActionManager_;
import com.application.xeropan.views.PulseLoadingView;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of UxFriendsFragment that reads the fragment arguments, injects the services, binds the
 * views, and runs the @Background requests on a pool thread and the @UiThread methods on the main
 * thread.
 */
public final class UxFriendsFragment_
    extends UxFriendsFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Bundle keys written by FragmentBuilder_ and read back by injectFragmentArguments_; both
     * sides go through these constants, so they stay in step.
     */
    public static final String HAS_HEADER_ARG = "hasHeader";
    public static final String FROM_FRIENDS_ACTIVITIES_ACTIVITY_ARG = "fromFriendsActivitiesActivity";
    /**
     * Root of the inflated hierarchy, set in onCreateView and cleared in onDestroyView;
     * internalFindViewById searches only inside it.
     */
    private View contentView_;
    /**
     * Fired once per view creation from onViewCreated, which is what drives onViewChanged and the
     * view binding.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Entry point for creating the fragment with arguments, e.g.
     * UxFriendsFragment_.builder().hasHeader(true).build().
     */
    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is installed only while init_ and super.onCreate run, so the
        // listener registered in init_ attaches here; the earlier notifier is restored after.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so the arguments and services are already in their
        // fields when the superclass onCreate body runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        // This class sets these fields only here in onCreate, so it gives them no value for code
        // that runs on the fragment earlier.
        app = XeropanApplication_.getInstance();
        notificationHelper = NotificationHelper_.getInstance_(getActivity());
        userActionManager = UserActionManager_.getInstance_(getActivity());
        audioManager = XAudioManager_.getInstance_(getActivity());
        webServerService = WebServerService_.getInstance_(getActivity());
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // A missing bundle or key leaves the field at the default given in the superclass.
        if (args_ != null) {
            if (args_.containsKey(HAS_HEADER_ARG)) {
                // containsKey guards the read because getBoolean returns false for a missing key,
                // which would override a superclass default of true.
                hasHeader = args_.getBoolean(HAS_HEADER_ARG);
            }
            if (args_.containsKey(FROM_FRIENDS_ACTIVITIES_ACTIVITY_ARG)) {
                fromFriendsActivitiesActivity = args_.getBoolean(FROM_FRIENDS_ACTIVITIES_ACTIVITY_ARG);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated only when the superclass supplies no view of its own.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_ux_friends, container, false);
        }
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // super.onViewCreated runs before this class assigns the view fields; the notifier then
        // calls onViewChanged on the registered listener, which is this fragment.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onDestroyView() {
        // Drops the view references so the fragment does not keep the destroyed hierarchy.
        super.onDestroyView();
        contentView_ = null;
        // onViewChanged assigns these again the next time the view is created.
        friendsRecyclerView = null;
        loadingView = null;
        emptyText = null;
        loginContainer = null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Before onCreateView and after onDestroyView every lookup returns null.
        if (contentView_ == null) {
            return null;
        }
        // The cast is unchecked, so asking for the wrong view type fails with ClassCastException
        // where the result is used, not here.
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A view id missing from the inflated layout leaves its field null rather than failing
        // here.
        friendsRecyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.friendsRecyclerView));
        loadingView = ((ProgressBar) hasViews.internalFindViewById(R.id.loadingView));
        emptyText = ((TextView) hasViews.internalFindViewById(R.id.emptyText));
        loginContainer = ((FrameLayout) hasViews.internalFindViewById(R.id.loginContainer));
        // setupBase and init run after the four lookups, so they can use the view fields; because
        // this runs on each view creation, they run again whenever the view is recreated.
        setupBase();
        init();
    }

    @Override
    void fetchFriends() {
        // The call returns at once and super.fetchFriends runs later on a pool thread, so its
        // screen updates have to go through a main-thread override such as refreshFriends below.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    // UxFriendsFragment_.super reaches the superclass body from the anonymous
                    // task; a plain fetchFriends() call would hit this override and queue yet
                    // another task.
                    UxFriendsFragment_.super.fetchFriends();
                } catch (Throwable e) {
                    // The Throwable goes to the process-wide default handler, the same place an
                    // uncaught exception on a plain thread would go.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void loadFeedPage() {
        // Same pattern as fetchFriends: queued for a pool thread, with the superclass body reached
        // through UxFriendsFragment_.super.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    UxFriendsFragment_.super.loadFeedPage();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void refreshFriends(final List<FriendDTO> friends) {
        // Posts the superclass body to the main thread with no delay; the list reference is
        // captured, not copied, so the caller should not change it afterwards.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                UxFriendsFragment_.super.refreshFriends(friends);
            }

        }
        , 0);
    }

    @Override
    void showFeedPage(final InAppNotificationsWrapperDTO wrapper) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                UxFriendsFragment_.super.showFeedPage(wrapper);
            }

        }
        , 0);
    }

    @Override
    public void showXLoading(final int fadeInDuration) {
        // These loading overloads are all posted the same way, and each passes its arguments
        // unchanged to the matching superclass overload.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                UxFriendsFragment_.super.showXLoading(fadeInDuration);
            }

        }
        , 0);
    }

    @Override
    public void showXLoading(final int fadeInDuration, final float alpha) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                UxFriendsFragment_.super.showXLoading(fadeInDuration, alpha);
            }

        }
        , 0);
    }

    @Override
    public void hideXLoading() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                UxFriendsFragment_.super.hideXLoading();
            }

        }
        , 0);
    }

    @Override
    public void hideXLoading(final PulseLoadingView.DoneCallback doneCallback) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                UxFriendsFragment_.super.hideXLoading(doneCallback);
            }

        }
        , 0);
    }

    @Override
    public void hideXLoading(final PulseLoadingView.DoneCallback doneCallback, final boolean force) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                UxFriendsFragment_.super.hideXLoading(doneCallback, force);
            }

        }
        , 0);
    }

    @Override
    public void showFullScreenLoading(final int fadeInDuration, final float alpha) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                UxFriendsFragment_.super.showFullScreenLoading(fadeInDuration, alpha);
            }

        }
        , 0);
    }

    @Override
    public void hideFullScreenLoading(final PulseLoadingView.DoneCallback doneCallback, final boolean force) {
        // The hide may happen after this method has returned, so completion should be taken from
        // the DoneCallback.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                UxFriendsFragment_.super.hideFullScreenLoading(doneCallback, force);
            }

        }
        , 0);
    }

    /**
     * Builder around the argument Bundle held by the library base class; the setters write keys
     * into it and build hands it over.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, UxFriendsFragment>
    {


        /**
         * Builds the subclass, so the wiring above applies.
         */
        @Override
        public UxFriendsFragment build() {
            UxFriendsFragment_ fragment_ = new UxFriendsFragment_();
            // Only keys set on this builder reach the Bundle, so an unset flag keeps the
            // superclass default after injectFragmentArguments_ runs.
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Returns the builder for chaining, e.g. builder().hasHeader(true).build() yields
         * hasHeader true while fromFriendsActivitiesActivity keeps its default.
         */
        public FragmentBuilder_ hasHeader(boolean hasHeader) {
            args.putBoolean(HAS_HEADER_ARG, hasHeader);
            return this;
        }

        public FragmentBuilder_ fromFriendsActivitiesActivity(boolean fromFriendsActivitiesActivity) {
            args.putBoolean(FROM_FRIENDS_ACTIVITIES_ACTIVITY_ARG, fromFriendsActivitiesActivity);
            return this;
        }

    }

}
