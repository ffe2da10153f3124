/*
 * Tests ClassRoomPagerActivity_, the class hub, and provides static helpers that the other
 * classroom tests reuse. bela() signs in and attaches a student record, class7a() builds the class
 * from the first classroom in ApiStandIn data, openHub() starts the hub on a given page, and
 * dialogOf() finds the dialog a given screen shows. The tests cover the three tabs and the menu, a
 * refetch of the class on resume that can remove the leaderboard tab, and the popup for a student
 * the classroom service doesn't know.
 */
package com.application.xeropan.classroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.view.ViewGroup;

import java.util.Arrays;

import com.application.xeropan.AppRun;
import com.application.xeropan.R;
import com.application.xeropan.android.XeropanApplication;
import com.application.xeropan.classroom.activity.ClassRoomPagerActivity_;
import com.application.xeropan.classroom.activity.ClassRoomSettingsActivity_;
import com.application.xeropan.classroom.activity.InterestListActivity_;
import com.application.xeropan.classroom.adapter.ClassRoomPagerAdapter;
import com.application.xeropan.classroom.fragment.AssignmentListFragment;
import com.application.xeropan.classroom.model.ClassRoom;
import com.application.xeropan.classroom.model.Student;
import com.application.xeropan.profile.fragment.LeagueFragment;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.valvolor.chat.demo.chat.fragment.view.ChatFragment;

import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubs.api.ApiStandIn;
import stubs.chatserver.ChatServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class ClassRoomPagerActivityTest {

    /**
     * Each test starts from a fresh API setup and a reset chat server, because the hub opens a
     * chat tab.
     */
    @Before
    public void api() throws Exception {
        AppRun.api();
        ChatServerStandIn.shared();
        ChatServerStandIn.reset();
    }

    /** Bela (a student of CLASS7A) signed in with his student record, as the island leaves him. */
    static XeropanApplication bela() {
        XeropanApplication app = AppRun.signIn("token-bela");
        // externalId 2 and the token student-token-2 are what the other tests expect in
        // /classroom/students/2/... paths and in the Student-Token header.
        app.setStudent(new Gson().fromJson("{\"id\":\"student-2\",\"externalId\":2,\"token\":\"student-token-2\","
                + "\"interests\":[{\"topic\":\"food\"}]}", Student.class));
        return app;
    }

    /** CLASS7A as the classroom service answers it. */
    static ClassRoom class7a() {
        // The copy keeps ApiStandIn's shared data intact while the student list and assignments
        // are removed from the object handed to the app.
        JsonObject c = ApiStandIn.data().getAsJsonArray("classrooms").get(0).getAsJsonObject().deepCopy();
        c.remove("studentUserIds");
        c.remove("assignments");
        return new Gson().fromJson(c, ClassRoom.class);
    }

    static ClassRoomPagerActivity_ openHub(XeropanApplication app, int page) {
        // Besides the class and starting page, the intent marks the hub as opened from the island.
        return Robolectric.buildActivity(ClassRoomPagerActivity_.class,
                ClassRoomPagerActivity_.intent(app).classRoom(class7a()).startingPage(page).openedFromIsland(true).get()).setup().get();
    }

    /** The dialog this screen shows last (screens of earlier tests still listen to the app's events). */
    static Dialog dialogOf(Activity screen) {
        Dialog found = null;
        // The loop keeps overwriting found, so the last dialog in the shown list that is still
        // showing and whose base context is this screen wins. Dialogs of other screens are
        // skipped.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && ((ContextWrapper) dialog.getContext()).getBaseContext() == screen) {
                found = dialog;
            }
        }
        return found;
    }

    private static void tapMenu(ClassRoomPagerActivity_ hub, int item) {
        hub.findViewById(R.id.titleBarSettingsIcon).performClick();
        // The menu opens as a popup window whose content rows are indexed in order. Row 0 starts
        // the settings screen and row 1 starts the topic list, as the first test shows.
        ViewGroup rows = (ViewGroup) shadowOf(hub.getApplication()).getLatestPopupWindow().getContentView();
        rows.getChildAt(item).performClick();
    }

    @Test
    public void hubHasTheAssignmentsChatAndLeagueTabsAndItsMenuOpensSettingsAndTopics() {
        ClassRoomPagerActivity_ hub = openHub(bela(), 0);
        ViewPager pager = hub.findViewById(R.id.viewPager);
        ClassRoomPagerAdapter adapter = (ClassRoomPagerAdapter) pager.getAdapter();
        // Page 1 only exists once the pager has built it, so the tab checks below wait for it.
        assertTrue(AppRun.runUntil(() -> adapter.getPage(1) != null, 5000));
        assertTrue(AppRun.texts(hub).containsAll(Arrays.asList("English 7.A", "Assignments", "Messages", "Leaderboard")));
        assertTrue(adapter.getPage(0) instanceof AssignmentListFragment);
        assertTrue(adapter.getPage(1) instanceof ChatFragment);
        // No league request is made until the leaderboard tab is selected. Selecting page 2 is
        // what triggers the GET.
        assertNull(ApiStandIn.last("GET", "/classrooms/CLASS7A/league"));
        pager.setCurrentItem(2);
        assertTrue(AppRun.runUntil(() -> ApiStandIn.last("GET", "/classrooms/CLASS7A/league") != null, 5000));
        assertTrue(adapter.getPage(2) instanceof LeagueFragment);

        tapMenu(hub, 0);
        ShadowActivity.IntentForResult settings = shadowOf(hub).getNextStartedActivityForResult();
        assertEquals(ClassRoomSettingsActivity_.class.getName(), settings.intent.getComponent().getClassName());
        // The settings screen is started for a result with request code 123 and class id c1. The
        // topic list is started with code 124.
        assertEquals(123, settings.requestCode);
        assertEquals("c1", settings.intent.getStringExtra("classId"));
        tapMenu(hub, 1);
        ShadowActivity.IntentForResult topics = shadowOf(hub).getNextStartedActivityForResult();
        assertEquals(InterestListActivity_.class.getName(), topics.intent.getComponent().getClassName());
        assertEquals(124, topics.requestCode);
    }

    @Test
    public void theClassIsFetchedAgainOnResumeAndATurnedOffLeaderboardLosesItsTab() {
        ActivityController<ClassRoomPagerActivity_> controller = Robolectric.buildActivity(ClassRoomPagerActivity_.class,
                ClassRoomPagerActivity_.intent(bela()).classRoom(class7a()).startingPage(0).openedFromIsland(true).get()).setup();
        ClassRoomPagerActivity_ hub = controller.get();
        ViewPager pager = hub.findViewById(R.id.viewPager);
        pager.setCurrentItem(2);
        // A condition that is never true runs the app for one second, so the leaderboard tab
        // settles before the class data changes.
        AppRun.runUntil(() -> false, 1000);
        // The resume that is part of setup() sends no class request. Only a later resume does, as
        // the assertion after pause().resume() shows.
        assertNull(ApiStandIn.last("GET", "/classroom/classes/CLASS7A"));
        // The leaderboard flag is changed in the shared data, so the next class fetch returns it
        // switched off.
        ApiStandIn.data().getAsJsonArray("classrooms").get(0).getAsJsonObject().getAsJsonObject("settings")
                .addProperty("studentCanSeeLeaderboard", false);

        controller.pause().resume();
        // After the refetch the adapter has two pages instead of three.
        assertTrue(AppRun.runUntil(() -> pager.getAdapter().getCount() == 2, 5000));
        assertNotNull(ApiStandIn.last("GET", "/classroom/classes/CLASS7A"));
        // The request log is cleared so the second resume's GET can be told apart from the first.
        ApiStandIn.clearRequests();
        controller.pause().resume();
        assertTrue(AppRun.runUntil(() -> ApiStandIn.last("GET", "/classroom/classes/CLASS7A") != null, 5000));
        // An unchanged answer on the second resume must neither close the hub nor change the tab
        // count.
        AppRun.runUntil(() -> false, 500);
        assertFalse(hub.isFinishing());
        assertEquals(2, pager.getAdapter().getCount());
    }

    @Test
    public void aStudentTheClassroomServiceDoesNotKnowIsToldSoAndTheHubCloses() {
        XeropanApplication app = bela();
        // Student 3 replaces the record from bela(). The hub then gets the classroom service's
        // timeout popup.
        app.setStudent(new Gson().fromJson("{\"id\":\"student-3\",\"externalId\":3,\"token\":\"student-token-3\"}", Student.class));
        ClassRoomPagerActivity_ hub = openHub(app, 0);
        String title = hub.getString(R.string.popup_classroom_service_timeout_title);
        // A one-element array lets the polling lambda store the dialog it found, because a lambda
        // can capture only effectively final locals.
        Dialog[] popup = new Dialog[1];
        assertTrue(AppRun.runUntil(() -> (popup[0] = dialogOf(hub)) != null
                && AppRun.texts(popup[0].getWindow().getDecorView()).contains(title), 10000));
        // The hub stays open while the popup shows and finishes only after okText is tapped.
        assertFalse(hub.isFinishing());
        popup[0].findViewById(R.id.okText).performClick();
        assertTrue(AppRun.runUntil(hub::isFinishing, 2000));
    }
}
