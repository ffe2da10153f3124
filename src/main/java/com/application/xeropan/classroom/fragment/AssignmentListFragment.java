/*
 * Shows a student's classroom assignments as an open group and a paged closed group in a
 * RecyclerView, with shimmer placeholder rows until data arrives. A first load waits for the open
 * list and page 0 of the closed list, then fetches the full lessons for their external ids in the
 * background and merges them into the groups on the UI thread. Reaching the list bottom loads
 * further closed pages, gated by the shared noMorePages flag and the currentPage counter.
 * Event-bus lesson events either start a lesson through LessonManager, show a pro popup or open
 * the lesson details screen.
 */
package com.application.xeropan.classroom.fragment;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.application.xeropan.LessonDetailsActivity_;
import com.application.xeropan.R;
import com.application.xeropan.classroom.activity.ClassRoomPagerActivity;
import com.application.xeropan.classroom.adapter.AssignmentAdapter;
import com.application.xeropan.classroom.model.AssignmentDTO;
import com.application.xeropan.classroom.model.AssignmentGroupDTO;
import com.application.xeropan.classroom.model.AssignmentResponse;
import com.application.xeropan.classroom.model.AssignmentStatus;
import com.application.xeropan.classroom.model.LessonIdListRequest;
import com.application.xeropan.classroom.utils.ClassRoomErrorHandler;
import com.application.xeropan.classroom.view.AssignmentListEmptyView;
import com.application.xeropan.core.ServiceBus;
import com.application.xeropan.core.XFragment;
import com.application.xeropan.core.event.OpenLessonEvent;
import com.application.xeropan.core.event.OpenLessonInfoEvent;
import com.application.xeropan.interfaces.ClassroomRetryCallback;
import com.application.xeropan.models.DialogItemVM;
import com.application.xeropan.models.dto.LessonDTO;
import com.application.xeropan.models.enums.LessonType;
import com.application.xeropan.models.enums.SubscriptionState;
import com.application.xeropan.models.viewmodel.LessonVM;
import com.application.xeropan.modules.LessonManager;
import com.application.xeropan.modules.tooltip.TooltipListener;
import com.application.xeropan.modules.tooltip.TooltipManager;
import com.application.xeropan.modules.tooltip.TooltipType;
import com.application.xeropan.presentation.RecyclerItemClickListener;
import com.application.xeropan.shop.logic.SalesFlowManager;
import com.application.xeropan.shop.logic.ShopProvider;
import com.application.xeropan.utils.AnimationHelper;
import com.application.xeropan.utils.DialogErrorMessageAdapter;
import com.application.xeropan.utils.DialogMessage;
import com.application.xeropan.utils.IslandRes;
import com.application.xeropan.utils.ProPopUpFactory;
import com.application.xeropan.utils.ShimmerLoader;
import com.application.xeropan.utils.SimplePopupHelper;
import com.application.xeropan.utils.UXDialogManager;
import com.application.xeropan.utils.UiUtils;
import com.application.xeropan.views.ObservableScrollView;
import com.badoo.mobile.util.WeakHandler;
import com.facebook.shimmer.ShimmerFrameLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;
import org.jdeferred.Deferred;
import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DefaultDeferredManager;
import org.jdeferred.impl.DeferredObject;
import org.jdeferred.multiple.MultipleResults;
import org.jdeferred.multiple.OneReject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EFragment(R.layout.fragment_assignment_list)
public class AssignmentListFragment extends XFragment {

    public enum Mode {
        THEMATIC_LESSONS,
        GRAMMAR_LESSONS,
        CHAT_BOT_LESSONS
    }

    private static final int ANIM_DELAY = 300;
    private static final int PRO_BANNER_CHECK_DELAY = 2000;
    private static final int OPENED_LESSON_THRESHOLD = 6;
    /**
     * These keys index the map returned by getTargetLessonPositionInLessonGroup;
     * onOpenLessonInfoEvent reads the same literal strings, so the values must stay equal to them.
     */
    private static final String TARGET_GROUP_INDEX = "target_group_index";
    private static final String LESSON_INDEX = "lesson_index";

    /**
     * Passed unchanged to LessonManager.startLesson with every lesson launch from this list.
     */
    private static final int RESOLVE_LESSON = 200;

    @Bean
    LessonManager lessonManager;
    @Bean
    SalesFlowManager salesFlowManager;
    @Bean
    TooltipManager tooltipManager;
    private WeakHandler weakHandler;

    private ShimmerLoader shimmerLoader;

    /**
     * Gate for bottom-reached paging: true blocks it. It starts closed so no page is asked for
     * before the first load, and is closed again before each page request so repeated bottom
     * callbacks issue one request.
     */
    private boolean noMorePages = true;
    /**
     * Index of the next closed page to request. The first load asks for page 0 and setHasMorePages
     * moves it to 1, so the first bottom-reached fetch asks for page 1.
     */
    private int currentPage = 0;
    /**
     * Whether the last closed-page response reported more items; the shimmer loader's onLoaded
     * copies it into noMorePages.
     */
    private boolean hasMoreClosedPages = false;

    AssignmentAdapter adapter;
    private RecyclerItemClickListener recyclerItemClickListener;

    @ViewById
    RelativeLayout root;
    @ViewById
    RelativeLayout mainRoot;
    @ViewById
    FrameLayout tooltipContainer;
    @ViewById
    RelativeLayout contentRoot;

    @ViewById
    RecyclerView assignmentsRecyclerView;
    @ViewById
    TextView coinValue;
    @ViewById
    ShimmerFrameLayout shimmerLayout;
    @ViewById
    AssignmentListEmptyView listEmptyView;

    @InstanceState
    IslandRes islandRes;

    boolean firstVisit = true;
    /**
     * False until the first onResume, so that resume does not reload on top of the load already
     * started in init.
     */
    boolean initialized = false;

    /**
     * Null until the first successful lesson merge; the event handlers return early while it is
     * null. Order is open group, an optional empty-text group, closed group, an optional
     * empty-text group.
     */
    private List<AssignmentGroupDTO> assignmentGroups;
    private AssignmentGroupDTO openAssignments;
    /**
     * The same object sits inside assignmentGroups, so pages appended to it appear after
     * adapter.refreshData without rebuilding the groups.
     */
    private AssignmentGroupDTO closedAssignments;
    /**
     * Lesson external ids waiting for the lesson fetch; a HashSet, so a lesson used by several
     * assignments is requested once. It is cleared after each merge.
     */
    HashSet<Integer> lessonIds = new HashSet<>();

    private SimplePopupHelper simplePopupHelper;

    /**
     * Set while a lesson start is pending so repeated OpenLessonEvents are ignored; cleared when
     * the lesson is locked, when an event lacks data, or in bindAssignmentList.
     */
    private boolean openLessonInProgress;

    @AfterViews
    void init() {
        weakHandler = new WeakHandler();
        // onLoading swaps the adapter to placeholder rows; onLoaded re-enables item touches and
        // reopens paging once real data replaces them.
        shimmerLoader = new ShimmerLoader(shimmerLayout) {
            @Override
            protected void onLoaded() {
                if (assignmentsRecyclerView != null) {
                    // Removing before adding keeps a single registration of the listener across
                    // repeated loads.
                    assignmentsRecyclerView.removeOnItemTouchListener(recyclerItemClickListener);
                    assignmentsRecyclerView.addOnItemTouchListener(recyclerItemClickListener);
                }
                // Paging on bottom-reached is allowed only once the placeholder rows are gone, and
                // only while the server reports more items.
                noMorePages = !hasMoreClosedPages;
            }

            @Override
            protected void onLoading() {
                adapter.refreshData(provideMockData());
            }
        };

        simplePopupHelper = new SimplePopupHelper();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        linearLayoutManager.setStackFromEnd(false);
        assignmentsRecyclerView.setLayoutManager(linearLayoutManager);
        // The adapter starts with placeholder groups so the list has rows to shimmer before any
        // response arrives.
        adapter = new AssignmentAdapter(getContext(), provideMockData(), null);
        adapter.setOnBottomReachedListener(new ObservableScrollView.OnBottomReachedListener() {
            @Override
            public void onBottomReached() {
                // Closing the gate before the request stops a second page request while one is in
                // flight; setHasMorePages or a failure path opens it again.
                if (!noMorePages) {
                    noMorePages = true;
                    fetchMoreClosedAssignments();
                }
            }
        });
        assignmentsRecyclerView.setAdapter(adapter);
        initAssignmentsLists();
        assignmentsRecyclerView.setNestedScrollingEnabled(false);
        // All three callbacks are empty, so attaching this listener triggers no item action in
        // this class.
        recyclerItemClickListener = new RecyclerItemClickListener(getContext(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
            }

            @Override
            public void onItemTapped(View view, int position) {
            }

            @Override
            public void onItemReleased(View view, int position) {
            }
        });

        // Placeholders stay until bindAssignmentList stops the loader after a successful load.
        shimmerLoader.startLoading();

        islandRes = UiUtils.getIslandResById(app.getCurrentIsland());

        // While the tooltip shows, the list is pulled up by a negative top margin; pressing its OK
        // button animates that margin back to 0.
        if(shouldThematicTooltipShow()) {
            // getDimension returns pixels as a float, so it is rounded to the int the margin
            // needs.
            final int topMargin = Math.round(getResources().getDimension(R.dimen.tooltip_container_negative_margin));
            UiUtils.setMargin(assignmentsRecyclerView, null, topMargin, null, null);
            tooltipContainer.setVisibility(View.VISIBLE);
            tooltipManager.createTooltip(getContext(), TooltipType.THEMATIC_LESSON, tooltipContainer, new TooltipListener() {
                @Override
                public void okButtonClicked() {
                    animateMarginChange(topMargin);
                }
            });
        }
        else {
            UiUtils.setMargin(assignmentsRecyclerView, null, 0, null, null);
        }
    }

    private boolean shouldThematicTooltipShow() {
        return tooltipManager.shouldShow(TooltipType.THEMATIC_LESSON);
    }

    /**
     * Animates the list's top margin from toMargin to 0 over 200 ms, setting it each frame; a
     * start of -40 passes through values such as -20 before ending at 0.
     */
    private void animateMarginChange(int toMargin) {
        ValueAnimator anim = ValueAnimator.ofInt(toMargin, 0);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int val = (Integer) animation.getAnimatedValue();
                UiUtils.setMargin(assignmentsRecyclerView, null, val, null, null);
            }
        });
        anim.setDuration(200);
        anim.start();
    }

    /**
     * Resets paging to page 0 with the gate closed; setHasMorePages reopens it only after both
     * first requests succeed.
     */
    public void initAssignmentsLists() {
        currentPage = 0;
        noMorePages = true;

        // Waits for both the open and the first page of closed assignments before loading their lessons
        new DefaultDeferredManager().when(getOpenAssignments(), getClosedAssignments(currentPage)).
                then(new DoneCallback<MultipleResults>() {
                    @Override
                    public void onDone(MultipleResults results) {

                        // Returning here leaves the placeholders on screen; the error handler's
                        // retry in the fetch methods calls this method again.
                        if ((results.get(0).getResult() == null) || (results.get(1).getResult() == null)) {
                            return;
                        }

                        // Result 0 is the open list and result 1 the closed page, in the order
                        // given to when().
                        openAssignments = new AssignmentGroupDTO(getXActivity().getResources().getString(R.string.open_assignments), ((AssignmentResponse) (results.get(0)).getResult()).getAssignments());
                        closedAssignments = new AssignmentGroupDTO(getXActivity().getResources().getString(R.string.closed_assignments), ((AssignmentResponse) (results.get(1)).getResult()).getAssignments());

                        for (AssignmentDTO d : openAssignments.getAssignments()) {
                            lessonIds.add(d.getLesson().getExternalId());
                        }

                        for (AssignmentDTO d : closedAssignments.getAssignments()) {
                            lessonIds.add(d.getLesson().getExternalId());
                        }

                        // Records whether more closed pages exist and moves currentPage from 0 to
                        // 1.
                        setHasMorePages((AssignmentResponse) (results.get(1)).getResult());

                        // initial is true, so the merged lessons go through
                        // loadLessonsForFirstInit, which builds the groups.
                        loadLessonsForAssignments(lessonIds, true, null);
                    }
                }).fail(new FailCallback<OneReject>() {
                    @Override
                    public void onFail(OneReject oneReject) {
                    }
                });

    }

    /**
     * Resolves with the response, or with null when there is no student, the response is missing
     * or invalid, or the request fails; on failure the error handler's retry reruns the whole
     * first load.
     */
    public Promise getOpenAssignments() {
        final DeferredObject deferred = new DeferredObject();

        // The host activity must be a ClassRoomPagerActivity, since the class id is read through
        // that cast.
        String classroomCode = ((ClassRoomPagerActivity) getXActivity()).getClassId();

        if (app.getStudent() != null) {

            getXActivity().classRoomWebServerService.getOpenAssignmentsByStudent((int) app.getStudent().getExternalId(), classroomCode, new Callback<AssignmentResponse>() {
                @Override
                public void success(AssignmentResponse assignmentObject, Response response) {
                    if (assignmentObject == null || !assignmentObject.isValid()) {
                        deferred.resolve((Object) null);
                        return;
                    }
                    deferred.resolve(assignmentObject);
                }

                @Override
                public void failure(RetrofitError error) {
                    ClassRoomErrorHandler.handleError(error, getXActivity(), new ClassroomRetryCallback() {
                        @Override
                        public void onRetryRequest() {
                            initAssignmentsLists();
                        }
                    });
                    deferred.resolve((Object) null);
                }
            });
        } else {
            deferred.resolve((Object) null);
        }
        return deferred.promise();
    }

    /**
     * Wraps fetchClosedAssignments in a new deferred so the first load can wait on it alongside
     * the open list.
     */
    public Promise getClosedAssignments(int page) {
        DeferredObject deferred = new DeferredObject();
        fetchClosedAssignments(deferred, page);
        return deferred.promise();
    }

    /**
     * Same contract as getOpenAssignments: the given deferred always resolves, with the page
     * response or with null.
     */
    public void fetchClosedAssignments(final Deferred assignmentsDeferred, int page) {
        Log.d("Fetch assignments", "intial load...");

        String classroomCode = ((ClassRoomPagerActivity) getXActivity()).getClassId();

        if (app.getStudent() != null) {

            getXActivity().classRoomWebServerService.getClosedAssignmentsByStudent((int) app.getStudent().getExternalId(), classroomCode, page, new Callback<AssignmentResponse>() {
                @Override
                public void success(AssignmentResponse assignmentObject, Response response) {
                    if (assignmentObject != null) {
                        if (!assignmentObject.isValid()) {
                            assignmentsDeferred.resolve((Object) null);
                            return;
                        }

                        assignmentsDeferred.resolve(assignmentObject);
                    } else {
                        assignmentsDeferred.resolve((Object) null);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    ClassRoomErrorHandler.handleError(error, getXActivity(), new ClassroomRetryCallback() {
                        @Override
                        public void onRetryRequest() {
                            initAssignmentsLists();
                        }
                    });
                    assignmentsDeferred.resolve((Object) null);
                }
            });
        } else {
            assignmentsDeferred.resolve((Object) null);
        }
    }

    /**
     * Example: currentPage 1 and hasMoreItems true give noMorePages false and currentPage 2, so
     * the next bottom-reached asks for page 2.
     */
    private void setHasMorePages(AssignmentResponse response) {
        hasMoreClosedPages = response.hasMoreItems();
        noMorePages = !hasMoreClosedPages;
        currentPage++;
    }

    /**
     * Runs on a background thread. It requests currentPage, which only advances after the merge in
     * doOnAssignmentsLoaded, so a retried request asks for the same page.
     */
    @Background
    void fetchMoreClosedAssignments() {

        Log.d("Fetch assignments", "load more...");

        String classroomCode = ((ClassRoomPagerActivity) getXActivity()).getClassId();

        getXActivity().classRoomWebServerService.getClosedAssignmentsByStudent((int) app.getStudent().getExternalId(), classroomCode, currentPage, new Callback<AssignmentResponse>() {
            @Override
            public void success(AssignmentResponse assignmentObject, Response response) {
                // New page ids join lessonIds, and the page response travels with the lesson
                // request so it can be merged after.
                for (AssignmentDTO d : assignmentObject.getAssignments()) {
                    lessonIds.add(d.getLesson().getExternalId());
                }

                loadLessonsForAssignments(lessonIds, false, assignmentObject);
            }

            @Override
            public void failure(RetrofitError error) {
                // Paging opens again, so bottom-reached after a cancelled dialog asks for this page again.
                noMorePages = false;
                ClassRoomErrorHandler.handleError(error, getXActivity(), new ClassroomRetryCallback() {
                    @Override
                    public void onRetryRequest() {
                        // The gate is closed again before the retry so bottom-reached does not
                        // start a second request for the page.
                        noMorePages = true;
                        fetchMoreClosedAssignments();
                    }
                });
            }
        });
    }

    /**
     * Posts the id list to the lesson service and, on success, hands the lessons to the first-load
     * merge or the page merge, both of which run on the UI thread.
     */
    @Background
    void loadLessonsForAssignments(final HashSet<Integer> lessonIds, final boolean initial, final AssignmentResponse assignmentResponse) {
        webServerService.getLessonsByLessonIds(new LessonIdListRequest(new ArrayList<Integer>(lessonIds)), new Callback<List<LessonDTO>>() {
            @Override
            public void success(List<LessonDTO> lessons, Response response) {
				if (initial) {
					loadLessonsForFirstInit(lessons);
				} else {
					doOnAssignmentsLoaded(assignmentResponse, lessons);
				}
            }

            @Override
            public void failure(RetrofitError error) {
                // The dialog text is the cause's toString, or an empty string when the error has
                // no cause.
                String descString = "";
                if (error != null) {
                    if (error.getCause() != null)
                        descString = error.getCause().toString();
                }

                if (getXActivity() != null) {
                    getXActivity().handleError(new DialogMessage(descString, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
                        @Override
                        public void onRetry() {

                            // Retrying re-sends the same id set and response unless the activity
                            // is closing.
                            if (getXActivity().isFinishing())
                                return;

                            loadLessonsForAssignments(lessonIds, initial, assignmentResponse);

                        }

                        @Override
                        public void onCancel() {
                            // A cancelled page lets bottom-reached ask for it again.
                            if (!initial) {
                                noMorePages = false;
                            }
                        }
                    }));
                }
            }
        });
    }

    /**
     * Puts each fetched lesson onto the assignments whose lesson external id equals its id
     * (external id 42 receives LessonDTO 42), appends the page to the closed group, then records
     * paging state and refreshes.
     */
    @UiThread
    void doOnAssignmentsLoaded(AssignmentResponse assignmentObject, List<LessonDTO> lessons) {
        if (assignmentObject != null) {

            for (LessonDTO l : lessons) {
                for (AssignmentDTO a : assignmentObject.getAssignments()) {
                    if (a.getLesson().getExternalId() == l.getId())
                        a.setLesson(l);
                }
            }

            // Despite the loop variable's name, these are the new closed-page assignments, added
            // after the ones already shown.
            for (AssignmentDTO openAssignment : assignmentObject.getAssignments()) {
                closedAssignments.getAssignments().add(openAssignment);
            }

            // Cleared before the next page collects its ids.
            lessonIds.clear();

            setHasMorePages(assignmentObject);

            // The closed group is shared with assignmentGroups, so this refresh shows the appended
            // rows.
            if (assignmentGroups != null) {
                adapter.refreshData(assignmentGroups);
            }

        }
    }

    /**
     * Runs after network calls, so it returns when the fragment is no longer attached to its
     * activity.
     */
    @UiThread
    void loadLessonsForFirstInit(List<LessonDTO> lessons) {

        if (!isAdded()) {
            return;
        }

        // Replaces the id-only lesson on every open or closed assignment whose external id matches
        // a fetched lesson id.
        for (LessonDTO l : lessons) {
            for (AssignmentDTO openAssignment : openAssignments.getAssignments()) {
                if (openAssignment.getLesson().getExternalId() == l.getId())
                    openAssignment.setLesson(l);
            }

            for (AssignmentDTO closedAssignment : closedAssignments.getAssignments()) {
                if (closedAssignment.getLesson().getExternalId() == l.getId())
                    closedAssignment.setLesson(l);
            }
        }

        // With neither group holding items, only the empty view is shown and assignmentGroups
        // keeps its earlier value.
        if (openAssignments.getAssignments().isEmpty() && closedAssignments.getAssignments().isEmpty()) {
            showEmptyList();
        } else {
            // Example: two open and zero closed assignments give [open group, closed group, closed
            // empty-text group]; empty-text groups have a null title and no assignments.
            assignmentGroups = new ArrayList<>();
            assignmentGroups.add(openAssignments);
            if (openAssignments.getAssignments().isEmpty())
                assignmentGroups.add(new AssignmentGroupDTO(null, new ArrayList<AssignmentDTO>(), getXActivity().getResources().getString(R.string.open_assignments_empty_text)));
            assignmentGroups.add(closedAssignments);
            if (closedAssignments.getAssignments().isEmpty())
                assignmentGroups.add(new AssignmentGroupDTO(null, new ArrayList<AssignmentDTO>(), getXActivity().getResources().getString(R.string.closed_assignments_empty_text)));
            bindAssignmentList();

            // If an earlier load showed the empty view, this fades it out and the list back in.
            if (listEmptyView != null && listEmptyView.getVisibility() != View.GONE) {
                AnimationHelper.crossfade(listEmptyView, assignmentsRecyclerView);
            }

        }

        lessonIds.clear();
    }

    /**
     * One untitled group of five blank assignments, used as rows while the shimmer runs.
     */
    private List<AssignmentGroupDTO> provideMockData() {
        List<AssignmentGroupDTO> assignmentGroupDTOs = new ArrayList();

        AssignmentGroupDTO mockGroup = new AssignmentGroupDTO("", Arrays.asList(new AssignmentDTO(), new AssignmentDTO(), new AssignmentDTO(), new AssignmentDTO(), new AssignmentDTO()));
        assignmentGroupDTOs.add(mockGroup);

        return assignmentGroupDTOs;
    }

    /**
     * Stops the shimmer, shows the groups, hides the loading indicator and, when a pro banner
     * applies and the fragment is attached, starts the shop banner in the host's shop container.
     */
    @UiThread
    protected void bindAssignmentList() {
        if (assignmentGroups != null) {
            if (shimmerLoader != null) {
                shimmerLoader.stopLoading();
            }
            if (adapter != null) {
                adapter.refreshData(assignmentGroups);
            }
            hideXLoading();
            if (salesFlowManager.hasProBanner() && isAdded())
                getXActivity().initShopFragment(((ClassRoomPagerActivity) getXActivity()).getShopContainer(), ShopProvider.ProvideFor.BANNER);
        } else {
            hideXLoading();
        }
        // Runs in both branches, so any finished bind lets lesson events through again.
        openLessonInProgress = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lets the @Subscribe handlers receive lesson events; onDestroy unregisters.
        ServiceBus.register(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Later resumes reload everything; root is null when the views were never bound.
        if (root != null && initialized) {
            refreshUi();
        }
        initialized = true;
    }

    /**
     * y is an adapter position: that item is scrolled to 100 pixels below the list top.
     */
    @UiThread
    public void scrollOnUI(int y) {

        if (assignmentsRecyclerView != null) {
            ((LinearLayoutManager) assignmentsRecyclerView.getLayoutManager()).scrollToPositionWithOffset(y, 100);
        }

    }

    @Override
    public void onDestroy() {
        // Teardown runs only when both the adapter and the list exist; the bus is unregistered in
        // every case.
        if (adapter != null && assignmentsRecyclerView != null) {
            assignmentsRecyclerView.setAdapter(null);
            assignmentsRecyclerView.removeOnItemTouchListener(recyclerItemClickListener);
            recyclerItemClickListener = null;
            adapter.clear();
            tooltipManager.removeTooltipViews(tooltipContainer);
            adapter = null;
            if (getXActivity().getShopFragment() != null) {
                getXActivity().getShopFragment().onDispose();
                getXActivity().setShopFragment(null);
            }
            weakHandler = null;
        }
        ServiceBus.unregister(this);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Paging resets to page 0 with the gate closed, so no page is fetched until the reload on
        // resume sets fresh paging state.
        firstVisit = false;
        currentPage = 0;
        noMorePages = true;
        super.onPause();
    }

    public void refreshUi() {
        initAssignmentsLists();
    }

    /**
     * Opens the lesson details screen. A completed lesson, or an expression learner tied to its
     * group's chatbot lesson, gets no recommendation; otherwise the recommendation is on when any
     * earlier assignment in the same group has a best result of 0.
     */
    @Subscribe
    public void onOpenLessonInfoEvent(OpenLessonInfoEvent event) {
        String classRoomCode = ((ClassRoomPagerActivity) getXActivity()).getClassroomCode();
        if (event == null || assignmentGroups == null || event.getLesson() == null || classRoomCode == null) {
            return;
        }
        LessonVM lesson = event.getLesson();
        boolean showClassResults = ((ClassRoomPagerActivity) getXActivity()).isShowClassMatesResults();
        if (lesson.getBestResult() > 0)
            showLessonInfo(lesson, -1, false, showClassResults, classRoomCode, event.getAssignment().getId());
        else {

            HashMap<String, Integer> positions = getTargetLessonPositionInLessonGroup(lesson);
            if (lesson.getLessonType().equals(LessonType.EXPRESSION_LEARNER) && isItChatbotExpressionLearner(positions.get("target_group_index"), lesson.getId()))
                showLessonInfo(lesson, -1, false, showClassResults, classRoomCode, event.getAssignment().getId());
            else {
                boolean solvePrevLessons = false;
                // Example: the lesson at index 3 of group 0 with index 1 at best result 0 sets the
                // flag; a lesson at index 0, or one not found, skips the loop.
                if (positions.get("lesson_index") != 0) {

                    for (int i = 0; i < positions.get("lesson_index"); i++) {
                        if (assignmentGroups.get(positions.get("target_group_index")).getAssignments().get(i).getLesson().getBestResult() == 0) {
                            solvePrevLessons = true;
                            break;
                        }
                    }
                }

                showLessonInfo(lesson, -1, solvePrevLessons, showClassResults, classRoomCode, event.getAssignment().getId());
            }
        }
    }

    @Subscribe
    public void onOpenLessonItem(OpenLessonEvent event) {

        // Returns when there is no assignment or a lesson start is already pending.
        if(event.getAssignment() == null || openLessonInProgress) {
            return;
        }

        if (event != null && event.getLesson() != null && event.getLesson().getSubscriptionState() != null &&  assignmentGroups != null) {
            // A completed lesson starts directly, carrying the assignment id only while the
            // assignment is OPEN; a locked one shows the pro popup instead.
            if(event.getLesson().getBestResult() > 0) {
                if(event.getAssignment().getStatus() == AssignmentStatus.OPEN) {
                    startLesson(event.getLesson(), event.getAssignment().getId());
                }
                else {
                    startLesson(event.getLesson());
                }
            }
            else if(event.getLesson().getSubscriptionState().equals(SubscriptionState.LOCKED)){
                showProPopUp(event.getLesson(), ((ClassRoomPagerActivity)getXActivity()).getTeacherImageUrl());
            }
            else if(event.getAssignment().getStatus() == AssignmentStatus.OPEN) {
                checkSolvePreviousLessonsRecommendation(event.getLesson(), event.getAssignment().getId());
            }
            else {
                checkSolvePreviousLessonsRecommendation(event.getLesson());
            }
        }
        else {
            // An event missing its lesson, subscription state or loaded groups releases the
            // in-progress flag.
            openLessonInProgress = false;
        }
    }

    private void checkSolvePreviousLessonsRecommendation(LessonVM lesson) {
        checkSolvePreviousLessonsRecommendation(lesson, null);
    }

    /**
     * Each branch starts the lesson with the same arguments; the position lookup only feeds the
     * expression-learner test.
     */
    private void checkSolvePreviousLessonsRecommendation(LessonVM lesson, String assignmentId) {

        HashMap<String, Integer> positions = getTargetLessonPositionInLessonGroup(lesson);
        if (lesson.getLessonType().equals(LessonType.CHAT_BOT)) {
            startLesson(lesson, assignmentId);
        } else if (lesson.getLessonType().equals(LessonType.EXPRESSION_LEARNER) && isItChatbotExpressionLearner(positions.get("target_group_index"), lesson.getId())) {
            startLesson(lesson, assignmentId);
        } else {
            startLesson(lesson, assignmentId);
        }
    }

    /**
     * Scans groups in order and returns the first group and index whose assignment lesson id
     * equals the lesson's id. Example: groups [ids 5, 9] and [id 7] give group 1, index 0 for
     * lesson 7; with no match both values are 0.
     */
    private HashMap<String, Integer> getTargetLessonPositionInLessonGroup(LessonVM lesson) {
        boolean has = false;
        int group = 0;
        int lessonIndex = 0;

        HashMap<String, Integer> positions = new HashMap<>();

        for (int i = 0; i < assignmentGroups.size(); i++) {

            for (int j = 0; j < assignmentGroups.get(i).getAssignments().size(); j++) {

                if (assignmentGroups.get(i).getAssignments().get(j).getLesson().getId() == lesson.getId()) {
                    has = true;
                    group = i;
                    lessonIndex = j;
                    break;
                }
            }

            if (has)
                break;
        }

        positions.put(TARGET_GROUP_INDEX, group);
        positions.put(LESSON_INDEX, lessonIndex);

        return positions;
    }

    /**
     * Only the group's first lesson that has a chatbot is checked; true when that lesson contains
     * the given expression learner id.
     */
    private boolean isItChatbotExpressionLearner(int groupIndex, int expressionLessonId) {
        LessonDTO chatbotExpressionLessonInGroup = null;

        for (AssignmentDTO assignmentDTO : assignmentGroups.get(groupIndex).getAssignments()) {
            if (assignmentDTO.getLesson().getChatbot() != null) {
                chatbotExpressionLessonInGroup = assignmentDTO.getLesson();
                break;
            }
        }

        return chatbotExpressionLessonInGroup != null && chatbotExpressionLessonInGroup.containsSpecificExpressionLearner(expressionLessonId);
    }

    /**
     * Returns the first expression learner lesson in the group that belongs to the group's first
     * chatbot lesson, or null when none does.
     */
    public LessonDTO getExpressionLessonForChatbot(int groupIndex) {
        for (AssignmentDTO assignmentDTO : assignmentGroups.get(groupIndex).getAssignments()) {
            LessonDTO lessonDTO = assignmentDTO.getLesson();
            if (lessonDTO.getLessonType().equals(LessonType.EXPRESSION_LEARNER) && isItChatbotExpressionLearner(groupIndex, lessonDTO.getId())) {
                return lessonDTO;
            }
        }

        return null;
    }

    private void startLesson(LessonVM lesson) {
        startLesson(lesson, null);
    }

    /**
     * The in-progress flag is set before handing off; a locked lesson clears it and shows the pro
     * popup, while a started one disables purchase from the shop's more-about-pro entry. A null
     * assignmentId starts the lesson outside an open assignment.
     */
    private void startLesson(final LessonVM lesson, final String assignmentId) {

        String classroomCode = ((ClassRoomPagerActivity) getXActivity()).getClassroomCode();

        openLessonInProgress = true;

        lessonManager.startLesson(getContext(), lesson, RESOLVE_LESSON, new LessonManager.LessonCallback() {
            @Override
            public void onLessonLocked() {
                openLessonInProgress = false;
                showProPopUp(lesson, ((ClassRoomPagerActivity)getXActivity()).getTeacherImageUrl());
            }

            @Override
            public void onLessonStarted() {
                if(!getXActivity().isFinishing() && getXActivity().getShop() != null) {
                    getXActivity().getShop().setEnablePurchaseFromMoreAboutPro(false);
                }
            }
        }, assignmentId, ((ClassRoomPagerActivity)getXActivity()).isShowClassMatesResults(), classroomCode);
    }

    /**
     * Starts the details activity through its generated intent builder; the lesson counts as
     * locked when its subscription state is null or LOCKED.
     */
    private void showLessonInfo(LessonVM lesson, int chatbotActualExpressionLesson, boolean showSolveLessonsBeforeRecommendation, boolean showClassmates, String classRoomCode, String assignmentId) {
        LessonDetailsActivity_.intent(this).lessonId(lesson.getId()).lessonType(lesson.getLessonType()).
                lessonName(lesson.getName()).
                classRoomCode(classRoomCode).
                assignmentId(assignmentId).
                showClassMatesResults(showClassmates).
                lessonCompleted(lesson.getBestResult() > 0).
                lessonLocked(lesson.getSubscriptionState() == null || lesson.getSubscriptionState().equals(SubscriptionState.LOCKED)).
                expressionLearnerLessonIdForChatbot(chatbotActualExpressionLesson).
                showSolvePrevLessonsPopup(showSolveLessonsBeforeRecommendation).start();
    }

    /**
     * Next starts newLesson and cancel starts oldLesson, each after closing the open dialogs.
     */
    private void showSolveExpressionLearnerForChatbotPopup(final LessonVM newLesson, final LessonVM oldLesson, final String assignmentId) {

        UXDialogManager uxDialogManager = new UXDialogManager.Builder()
                .setTitle(getResources().getString(R.string.solve_expression_learner_popup_title))
                .setMessage(getResources().getString(R.string.solve_expression_learner_popup_message))
                .setNextButtonText(getResources().getString(R.string.solve_expression_learner_popup_next_button))
                .setCancelButtonText(getResources().getString(R.string.solve_expression_learner_popup_cancel_button))
                .setNextButtonListener(new UXDialogManager.DialogWithCheckBoxHandler.DialogNextCallback() {
                    @Override
                    public void onNext(List<DialogItemVM> list) {
                        simplePopupHelper.closeDialogs();
                        startLesson(newLesson, assignmentId);
                    }
                }).setCancelCallback(new UXDialogManager.DialogWithCheckBoxHandler.DialogCancelCallback() {
                    @Override
                    public void onCancel() {
                        simplePopupHelper.closeDialogs();
                        startLesson(oldLesson, assignmentId);
                    }
                }).preventCancelCallbackInvokeOnDismiss().build();

        simplePopupHelper.showUXDialog(getXActivity(), uxDialogManager, true);
    }

    /**
     * The lesson only has to be non-null; the popup type is always the classroom assignment pro
     * type, shown in the host's shop container.
     */
    private void showProPopUp(LessonVM lesson, String teacherImageUrl) {
        if (lesson != null) {

            ProPopUpFactory.Type popupType = ProPopUpFactory.Type.CLASSROOM_ASSIGNMENT_PRO;

            getXActivity().initAndShowProPopup(popupType, ((ClassRoomPagerActivity) getXActivity()).getShopContainer(), teacherImageUrl);
        }
    }

    /**
     * Fills the empty view with the title and description texts and fades the list out in its
     * favour.
     */
    private void showEmptyList() {
        listEmptyView.bind(getXActivity().getResources().getString(R.string.assignments_empty_text), getXActivity().getResources().getString(R.string.assignments_empty_description));
        AnimationHelper.crossfade(assignmentsRecyclerView, listEmptyView);
    }

}
