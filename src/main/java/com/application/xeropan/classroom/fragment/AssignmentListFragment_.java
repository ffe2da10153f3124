/*
 * Lifecycle order drives the class. onCreate installs the fragment's own OnViewChangedNotifier,
 * init_ registers this fragment on it and fills the service fields, and onCreateView keeps the
 * content view for lookups. onViewCreated then fires the notifier, so onViewChanged binds the view
 * fields and starts setupBase and init. The overridden loading and binding methods do not run
 * their parent body in place: background ones hand it to BackgroundExecutor, UI ones queue it on
 * the main thread, and neither kind makes the caller wait for the work. onDestroyView clears every
 * view field that onViewChanged sets.
 */
package com.application.xeropan.classroom.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.application.xeropan.R;
import com.application.xeropan.android.XeropanApplication_;
import com.application.xeropan.classroom.model.AssignmentResponse;
import com.application.xeropan.classroom.view.AssignmentListEmptyView;
import com.application.xeropan.core.XAudioManager_;
import com.application.xeropan.models.dto.LessonDTO;
import com.application.xeropan.modules.LessonManager_;
import com.application.xeropan.modules.tooltip.TooltipManager_;
import com.application.xeropan.net.WebServerService_;
import com.application.xeropan.shop.logic.SalesFlowManager_;
import com.application.xeropan.utils.NotificationHelper_;
import com.application.xeropan.utils.UserActionManager_;
import com.application.xeropan.views.PulseLoadingView;
import com.facebook.shimmer.ShimmerFrameLayout;

import java.util.HashSet;
import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that wires the services and beans, the views of fragment_assignment_list and the
 * threading of AssignmentListFragment (paging and lesson loading run in the background, binding on
 * the UI thread). ClassRoomPagerActivity creates it as the hub's first page.
 */
@SuppressWarnings("ALL")
public final class AssignmentListFragment_ extends AssignmentListFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Each call returns a new builder, and its build always yields this subclass, so a fragment
     * made through it gets the wiring below.
     */
    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    /**
     * Runs before super.onCreate, so the arguments and beans are in place when the parent's
     * onCreate uses them.
     */
    private void init_(Bundle savedInstanceState) {
        // This registration is what makes onViewChanged run at all: without it, notifyViewChanged
        // in onViewCreated would reach no listener and no view field would be bound.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = XeropanApplication_.getInstance();
        // Beans are fetched with the host activity as context; a fragment is already attached when
        // onCreate runs, so getActivity is not null here. None of these assignments reads another
        // field, so their order does not matter.
        notificationHelper = NotificationHelper_.getInstance_(getActivity());
        userActionManager = UserActionManager_.getInstance_(getActivity());
        audioManager = XAudioManager_.getInstance_(getActivity());
        webServerService = WebServerService_.getInstance_(getActivity());
        lessonManager = LessonManager_.getInstance_(getActivity());
        salesFlowManager = SalesFlowManager_.getInstance_(getActivity());
        tooltipManager = TooltipManager_.getInstance_(getActivity());
    }

    @Override
    void fetchMoreClosedAssignments() {
        // The parent's paging body runs on a BackgroundExecutor thread with no delay, so the
        // caller returns at once and does not wait for the request.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    // AssignmentListFragment_.super names the parent fragment's body; a plain
                    // super call inside the anonymous Task would refer to the Task's own
                    // superclass.
                    AssignmentListFragment_.super.fetchMoreClosedAssignments();
                } catch (Throwable e) {
                    // A Throwable from the background body is passed to the default
                    // uncaught-exception handler together with the worker thread, as if it had
                    // escaped that thread, instead of staying inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void loadLessonsForAssignments(final HashSet<Integer> lessonIds, final boolean initial, final AssignmentResponse assignmentResponse) {
        // The three arguments are final so the Task can capture them; the set is the caller's own
        // object and is read later on another thread, so the caller should not change it after
        // this call.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    AssignmentListFragment_.super.loadLessonsForAssignments(lessonIds, initial, assignmentResponse);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void doOnAssignmentsLoaded(final AssignmentResponse assignmentObject, final List<LessonDTO> lessons) {
        // The parent's doOnAssignmentsLoaded is queued on the main thread with zero delay, so
        // background code can call it directly; it runs later, after the calling method has moved
        // on.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                AssignmentListFragment_.super.doOnAssignmentsLoaded(assignmentObject, lessons);
            }

        }, 0L);
    }

    @Override
    void loadLessonsForFirstInit(final List<LessonDTO> lessons) {
        // Same hand-off for the first batch of lessons: the list reference is captured and read
        // later on the main thread, so it should stay unchanged after the call.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                AssignmentListFragment_.super.loadLessonsForFirstInit(lessons);
            }

        }, 0L);
    }

    @Override
    protected void bindAssignmentList() {
        // Whatever thread calls bindAssignmentList, its body runs on the main thread, where
        // Android requires view changes to happen.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                AssignmentListFragment_.super.bindAssignmentList();
            }

        }, 0L);
    }

    @Override
    public void scrollOnUI(final int y) {
        // y is captured as a final copy, so the queued scroll uses the value passed at call time.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                AssignmentListFragment_.super.scrollOnUI(y);
            }

        }, 0L);
    }

    @Override
    public void hideFullScreenLoading(final PulseLoadingView.DoneCallback doneCallback, final boolean callbackOnEnd) {
        // Showing and hiding of the loading overlays also goes through the main thread; the done
        // callback and flag are captured and handed on unchanged.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                AssignmentListFragment_.super.hideFullScreenLoading(doneCallback, callbackOnEnd);
            }

        }, 0L);
    }

    @Override
    public void hideXLoading() {
        // Each hideXLoading and showXLoading overload wraps only its own parent overload, so the
        // one-, two- and three-argument forms keep their separate parent behaviour.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                AssignmentListFragment_.super.hideXLoading();
            }

        }, 0L);
    }

    @Override
    public void hideXLoading(final PulseLoadingView.DoneCallback doneCallback) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                AssignmentListFragment_.super.hideXLoading(doneCallback);
            }

        }, 0L);
    }

    @Override
    public void hideXLoading(final PulseLoadingView.DoneCallback doneCallback, final boolean callbackOnEnd) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                AssignmentListFragment_.super.hideXLoading(doneCallback, callbackOnEnd);
            }

        }, 0L);
    }

    @Override
    public void showFullScreenLoading(final int fadeInDuration, final float alpha) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                AssignmentListFragment_.super.showFullScreenLoading(fadeInDuration, alpha);
            }

        }, 0L);
    }

    @Override
    public void showXLoading(final int fadeInDuration) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                AssignmentListFragment_.super.showXLoading(fadeInDuration);
            }

        }, 0L);
    }

    @Override
    public void showXLoading(final int fadeInDuration, final float alpha) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                AssignmentListFragment_.super.showXLoading(fadeInDuration, alpha);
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
        // The cast is unchecked: T is chosen by the caller, so a view of another type fails only
        // where the result is used as that type.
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
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            contentView_ = inflater.inflate(R.layout.fragment_assignment_list, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // View fields are cleared after super.onDestroyView so they don't outlive the hierarchy.
        super.onDestroyView();
        contentView_ = null;
        // A new view after re-creation is bound again by onViewChanged, so these fields are null
        // only between onDestroyView and the next onViewCreated.
        root = null;
        mainRoot = null;
        tooltipContainer = null;
        contentRoot = null;
        assignmentsRecyclerView = null;
        coinValue = null;
        shimmerLayout = null;
        listEmptyView = null;
    }

    /**
     * Views are bound before setupBase and init, so both can use them.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        // A missing id leaves the field null rather than throwing, since findViewById returns
        // null; a cast only fails when the id exists with another view type.
        root = ((RelativeLayout) hasViews.internalFindViewById(R.id.root));
        mainRoot = ((RelativeLayout) hasViews.internalFindViewById(R.id.mainRoot));
        tooltipContainer = ((FrameLayout) hasViews.internalFindViewById(R.id.tooltipContainer));
        contentRoot = ((RelativeLayout) hasViews.internalFindViewById(R.id.contentRoot));
        assignmentsRecyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.assignmentsRecyclerView));
        coinValue = ((TextView) hasViews.internalFindViewById(R.id.coinValue));
        shimmerLayout = ((ShimmerFrameLayout) hasViews.internalFindViewById(R.id.shimmerLayout));
        listEmptyView = ((AssignmentListEmptyView) hasViews.internalFindViewById(R.id.listEmptyView));
        setupBase();
        init();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The notifier fires after super.onViewCreated returns, so the parent's onViewCreated
        // still sees all the view fields as null.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Each setter stores one value in the argument bundle, and build passes that bundle to the new
     * fragment.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, AssignmentListFragment>
    {


        @Override
        public AssignmentListFragment build() {
            // The subclass is built but returned as the parent type, so callers get the wiring
            // without naming the subclass.
            AssignmentListFragment_ fragment_ = new AssignmentListFragment_();
            // The builder's bundle becomes the fragment's arguments, which the fragment manager
            // keeps and restores if the fragment is re-created.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
