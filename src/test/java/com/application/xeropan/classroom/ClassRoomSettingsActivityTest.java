/*
 * Tests ClassRoomSettingsActivity_ as started from the hub's menu. settingsOf() taps the first
 * menu row and captures the intent the hub started for a result. open() runs that intent and waits
 * until the student's class settings have loaded. One test flips the new-assignments switch and
 * checks the saved body and header. The other leaves the class through the confirm dialog, then
 * checks the result code, the ApiStandIn data, the ReloadIslandEvent on ServiceBus, and that the
 * hub closes when it receives the result.
 */
package com.application.xeropan.classroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.CompoundButton;

import com.application.xeropan.AppRun;
import com.application.xeropan.R;
import com.application.xeropan.classroom.activity.ClassRoomPagerActivity_;
import com.application.xeropan.classroom.activity.ClassRoomSettingsActivity_;
import com.application.xeropan.classroom.model.ReloadIslandEvent;
import com.application.xeropan.core.ServiceBus;
import com.application.xeropan.views.NewSettingToggleView;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import stubs.api.ApiStandIn;
import stubs.chatserver.ChatServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class ClassRoomSettingsActivityTest {

    /** Catches the island's reload request. */
    public static class Island {
        final List<Object> events = new ArrayList<>();

        @Subscribe
        public void onReloadIslandEvent(ReloadIslandEvent event) {
            events.add(event);
        }
    }

    @Before
    public void api() throws Exception {
        AppRun.api();
        // Unlike the hub tests, the chat server is only shared here and not reset.
        ChatServerStandIn.shared();
    }

    private static ClassRoomSettingsActivity_ open(ShadowActivity.IntentForResult started) {
        ClassRoomSettingsActivity_ settings = Robolectric.buildActivity(ClassRoomSettingsActivity_.class, started.intent).setup().get();
        // Both the settings GET for student 2 in class c1 and the toggle view inside
        // newAssignmentsReminder must be present before a test reads the switch.
        assertTrue(AppRun.runUntil(() -> ApiStandIn.last("GET", "/classroom/students/2/classes/c1/settings") != null
                && ((NewSettingToggleView) settings.findViewById(R.id.newAssignmentsReminder)).getToggle() != null, 10000));
        // Runs the app a further 300 ms after the load before the caller reads the switch state.
        AppRun.runUntil(() -> false, 300);
        return settings;
    }

    private static ShadowActivity.IntentForResult settingsOf(ClassRoomPagerActivity_ hub) {
        hub.findViewById(R.id.titleBarSettingsIcon).performClick();
        ((android.view.ViewGroup) shadowOf(hub.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(0).performClick();
        return shadowOf(hub).getNextStartedActivityForResult();
    }

    @Test
    public void aNotificationSwitchIsSavedOnTheClassroomService() {
        ClassRoomSettingsActivity_ settings = open(settingsOf(ClassRoomPagerActivityTest.openHub(ClassRoomPagerActivityTest.bela(), 0)));
        CompoundButton newAssignments = ((NewSettingToggleView) settings.findViewById(R.id.newAssignmentsReminder)).getToggle();
        // The switch starts on, and one click turns it off. The PUT body carries the
        // new-assignments flag as false and still carries the deadline flag as true.
        assertTrue(newAssignments.isChecked());
        newAssignments.performClick();
        assertTrue(AppRun.runUntil(() -> ApiStandIn.last("PUT", "/classroom/students/2/classes/c1/settings") != null, 5000));
        JsonObject sent = ApiStandIn.last("PUT", "/classroom/students/2/classes/c1/settings").json().getAsJsonObject();
        assertFalse(sent.get("notificationAboutNewAssignments").getAsBoolean());
        assertTrue(sent.get("notificationBeforeAssignmentDeadline").getAsBoolean());
        // The request is authenticated with the student's token from bela().
        assertEquals("student-token-2", ApiStandIn.last("PUT", "/classroom/students/2/classes/c1/settings").header("Student-Token"));
    }

    @Test
    public void leavingTheClassClosesTheHubAndReloadsTheIsland() {
        ClassRoomPagerActivity_ hub = ClassRoomPagerActivityTest.openHub(ClassRoomPagerActivityTest.bela(), 0);
        ShadowActivity.IntentForResult started = settingsOf(hub);
        ClassRoomSettingsActivity_ settings = open(started);
        Island island = new Island();
        // The subscriber is registered before the leave tap so the reload event cannot be missed.
        // It is unregistered afterwards so later tests get no stray subscriber.
        ServiceBus.register(island);
        settings.findViewById(R.id.leaveClassRoomButton).performClick();
        Dialog confirm = ClassRoomPagerActivityTest.dialogOf(settings);
        assertTrue(AppRun.runUntil(() -> AppRun.texts(confirm.getWindow().getDecorView()).contains("Leave English 7.A?"), 2000));
        // Leaving goes ahead after the tap on the dialog's cancelText view, as the assertions that
        // follow require.
        confirm.findViewById(R.id.cancelText).performClick();

        boolean ok = AppRun.runUntil(settings::isFinishing, 10000);
        // If the screen does not finish, the failure message lists every recorded request.
        assertTrue(ApiStandIn.requests().toString(), ok);
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        // After leaving, student 2 is gone from the class's studentUserIds in ApiStandIn data.
        assertFalse(ApiStandIn.data().getAsJsonArray("classrooms").get(0).getAsJsonObject()
                .getAsJsonArray("studentUserIds").contains(new JsonPrimitive(2)));
        // Exactly one island reload is posted for one leave.
        assertEquals(1, island.events.size());
        ServiceBus.unregister(island);

        // Handing RESULT_OK to the hub for the settings request makes it finish at once, without
        // any further waiting.
        shadowOf(hub).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertTrue(hub.isFinishing());
    }
}
