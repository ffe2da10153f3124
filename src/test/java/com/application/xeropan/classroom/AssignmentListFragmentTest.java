package com.application.xeropan.classroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.application.xeropan.AppRun;
import com.application.xeropan.ContentActivity_;
import com.application.xeropan.LessonDetailsActivity_;
import com.application.xeropan.R;
import com.application.xeropan.classroom.activity.ClassRoomPagerActivity_;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.api.ApiStandIn;
import stubs.chatserver.ChatServerStandIn;

/**
 * The 1200dp screen height gives the list room to lay out more rows at once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class AssignmentListFragmentTest {

    /**
     * Set by open() or by the test and read by row(), so open() or an explicit lookup must come
     * before any row() call.
     */
    private ClassRoomPagerActivity_ hub;
    private RecyclerView list;

    @Before
    public void api() throws Exception {
        AppRun.api();
        ChatServerStandIn.shared();
    }

    /** CLASS7A's assignments: the open ones with these lessons, then `closed` closed ones of lesson 201. */
    private static void assignments(int closed, int... openLessons) {
        // For example, assignments(2, 102) gives o0 as OPEN with lesson 102, then c0 and c1 as
        // CLOSED with lesson 201.
        JsonArray all = new JsonArray();
        int n = 0;
        for (int lesson : openLessons) {
            all.add(assignment("o" + n++, "OPEN", lesson));
        }
        for (int i = 0; i < closed; i++) {
            all.add(assignment("c" + i, "CLOSED", 201));
        }
        // Replaces the first classroom's whole assignment array, so earlier data is dropped.
        ApiStandIn.data().getAsJsonArray("classrooms").get(0).getAsJsonObject().add("assignments", all);
    }

    private static JsonObject assignment(String id, String status, int lesson) {
        JsonObject a = new JsonObject();
        a.addProperty("id", id);
        a.addProperty("status", status);
        JsonObject l = new JsonObject();
        l.addProperty("externalId", lesson);
        a.add("lesson", l);
        return a;
    }

    private void open() {
        hub = ClassRoomPagerActivityTest.openHub(ClassRoomPagerActivityTest.bela(), 0);
        // Waits until the list exists and either has rows with no placeholder among them or shows
        // the empty view.
        assertTrue(AppRun.runUntil(() -> (list = hub.findViewById(R.id.assignmentsRecyclerView)) != null
                && (list.getChildCount() > 0 && row("") == null || hub.findViewById(R.id.listEmptyView).getVisibility() == View.VISIBLE), 10000));
    }

    /** The shown assignment row of this lesson ("": a placeholder row). */
    private View row(String lesson) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.assignmentLessonName);
            // Matches the name exactly; a row with no name view is skipped, and null means no
            // shown row matches.
            if (name != null && lesson.equals(name.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void openAndClosedAssignmentsArePagedFromTheStandIn() {
        // One open assignment of lesson 102 and twelve closed ones.
        assignments(12, 102);
        open();
        List<String> texts = AppRun.texts(list);
        assertTrue(texts.toString(), texts.contains("Open assignments") && texts.contains("Closed assignments"));
        assertEquals("0", ApiStandIn.last("GET", "/classroom/students/2/classes/c1/assignments/closed").param("page"));
        int before = list.getAdapter().getItemCount();
        // Thirteen items: the two section headers, the one open row and the first closed page of
        // ten.
        assertEquals(1 + 1 + 1 + 10, before);

        list.scrollToPosition(before - 1);
        // Scrolling to the bottom loads the next closed page, adding the remaining two of twelve.
        assertTrue(AppRun.runUntil(() -> list.getAdapter().getItemCount() == before + 2, 10000));
        AppRun.runUntil(() -> false, 1000);
        // Scrolling to the new bottom must not load again: the count stays, and page 1 was asked
        // for once.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        AppRun.runUntil(() -> false, 1000);
        assertEquals(before + 2, list.getAdapter().getItemCount());
        assertEquals(1, ApiStandIn.requests("GET", "/classroom/students/2/classes/c1/assignments/closed").stream()
                .filter(r -> "1".equals(r.param("page"))).count());
    }

    @Test
    public void aShortClosedListAsksForNoFurtherPageAtItsBottom() {
        // Three closed assignments fit on the first page, so reaching the bottom sends no second
        // request.
        assignments(3, 102);
        open();
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        AppRun.runUntilQuiet(1000);
        assertEquals(1, ApiStandIn.requests("GET", "/classroom/students/2/classes/c1/assignments/closed").size());
    }

    @Test
    public void aFailedFirstClosedPageIsLoadedByTheRetry() {
        assignments(1, 102);
        // Makes the closed assignment's lesson a plain string so the closed page cannot be read,
        // and the hub shows an error dialog.
        ApiStandIn.data().getAsJsonArray("classrooms").get(0).getAsJsonObject().getAsJsonArray("assignments")
                .get(1).getAsJsonObject().addProperty("lesson", "unreadable");
        hub = ClassRoomPagerActivityTest.openHub(ClassRoomPagerActivityTest.bela(), 0);
        assertTrue(AppRun.runUntil(() -> ClassRoomPagerActivityTest.dialogOf(hub) != null, 10000));
        synchronized (ApiStandIn.lock()) {
            assignments(1, 102);
        }
        ((AlertDialog) ClassRoomPagerActivityTest.dialogOf(hub)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        list = hub.findViewById(R.id.assignmentsRecyclerView);
        // After the retry both the open lesson 102 row and the closed lesson 201 row must appear.
        assertTrue(AppRun.runUntil(() -> row("At the cafe") != null && row("Present simple") != null, 10000));
    }

    @Test
    public void anAssignmentStartsItsLessonAndItsInfoOpensTheLessonDetails() {
        assignments(1, 102);
        open();
        // Tapping an open row starts the content screen with lesson 102, assignment o0 and class
        // code CLASS7A.
        row("At the cafe").performClick();
        Intent lesson = shadowOf(hub).getNextStartedActivity();
        assertEquals(ContentActivity_.class.getName(), lesson.getComponent().getClassName());
        assertEquals(102, lesson.getIntExtra("id", 0));
        assertEquals("o0", lesson.getStringExtra("assignmentId"));
        assertEquals("CLASS7A", lesson.getStringExtra("classCode"));

        // The info icon on the closed row opens the lesson details for lesson 201 with assignment
        // c0.
        row("Present simple").findViewById(R.id.assignmentLessonInfo).performClick();
        Intent info = shadowOf(hub).getNextStartedActivity();
        assertEquals(LessonDetailsActivity_.class.getName(), info.getComponent().getClassName());
        assertEquals(201, info.getIntExtra("lessonId", 0));
        assertEquals("c0", info.getStringExtra("assignmentId"));
        assertEquals("CLASS7A", info.getStringExtra("classRoomCode"));
    }

    @Test
    public void aLockedAssignmentShowsTheProPopupInsteadOfItsLesson() {
        // The only assignment is lesson 103; tapping it must show the classroom pro popup and
        // start nothing.
        assignments(0, 103);
        open();
        row("Travel words").performClick();
        String title = hub.getString(R.string.pro_popup_classroom_assignment_title);
        assertTrue(AppRun.runUntil(() -> ClassRoomPagerActivityTest.dialogOf(hub) != null
                && AppRun.texts(ClassRoomPagerActivityTest.dialogOf(hub).getWindow().getDecorView()).contains(title), 10000));
        assertEquals(null, shadowOf(hub).getNextStartedActivity());
    }

    @Test
    public void aClassWithoutAssignmentsShowsTheEmptyView() {
        // With no assignments at all, the empty view must show the assignments_empty_text string.
        assignments(0);
        open();
        View empty = hub.findViewById(R.id.listEmptyView);
        assertTrue(AppRun.runUntil(() -> AppRun.texts(empty).contains(hub.getString(R.string.assignments_empty_text)), 5000));
    }
}
