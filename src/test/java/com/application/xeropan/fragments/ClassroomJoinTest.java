/*
 * Tests for joining a class by code. They use GameActivityTest's helpers: signIn() in api(),
 * open() for screens, dialog(), find() and click() for the shown dialog, hub() to start the game
 * hub with an adjusted intent, and closeAll() after each test. ClassroomJoinDialogActivity_ is
 * tested with a right code, which joins and starts onboarding with joined true, and with a wrong
 * code, which offers Retry and then Cancel. The hub's path for a saved class code is tested too: a
 * server error text, a join that puts the class on the island with its unread badge, and a user
 * without a name sent to the name chooser without joining.
 */
package com.application.xeropan.fragments;

import static com.application.xeropan.game.GameActivityTest.click;
import static com.application.xeropan.game.GameActivityTest.closeAll;
import static com.application.xeropan.game.GameActivityTest.open;
import static com.application.xeropan.game.GameActivityTest.dialog;
import static com.application.xeropan.game.GameActivityTest.find;
import static com.application.xeropan.game.GameActivityTest.hub;
import static com.application.xeropan.game.GameActivityTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.application.xeropan.AppRun;
import com.application.xeropan.ClassRoomOnboardingActivity_;
import com.application.xeropan.R;
import com.application.xeropan.SplashActivity;
import com.application.xeropan.android.XeropanApplication;
import com.application.xeropan.classroom.model.ClassRoom;
import com.application.xeropan.game.GameActivity_;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.api.ApiStandIn;
import stubs.chatserver.ChatServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class ClassroomJoinTest {

    private XeropanApplication app;

    @Before
    public void api() throws Exception {
        AppRun.api();
        // Each test works with a newly signed-in app, kept in the app field for the helpers below.
        app = signIn();
    }

    private ClassroomJoinDialogActivity_ joinDialog(String code) {
        // The code reaches the join screen as the classRoomCode extra.
        return open(ClassroomJoinDialogActivity_.class, ClassroomJoinDialogActivity_.intent(app).classRoomCode(code).get());
    }

    @After
    public void close() {
        // Closes the activities a test opened, so they don't affect the next test.
        closeAll();
    }

    @Test
    public void theRightCodeJoinsTheClassAndShowsIt() {
        ClassroomJoinDialogActivity_ join = joinDialog("CLASS7A");
        // The class card dialog for the code must show before Join can be tapped.
        assertTrue(AppRun.runUntil(() -> dialog() != null && find(dialog(), "Class of Mrs Teacher") != null, 10000));
        click(dialog(), "Join");

        Intent[] next = new Intent[1];
        // A one-element array lets the polling lambda keep the intent it found.
        assertTrue(AppRun.runUntil(() -> (next[0] = shadowOf(join).getNextStartedActivity()) != null, 10000));
        // A successful join sends userId 1, starts onboarding with the class and joined true,
        // finishes the join screen and clears the saved class code.
        assertEquals("1", ApiStandIn.last("POST", "/classroom/classes/CLASS7A/join").param("userId"));
        assertEquals(ClassRoomOnboardingActivity_.class.getName(), next[0].getComponent().getClassName());
        assertEquals("English 7.A", ((ClassRoom) next[0].getSerializableExtra("classRoom")).getName());
        assertTrue(next[0].getBooleanExtra("joined", false));
        assertTrue(join.isFinishing());
        assertNull(app.getSettings().getClassRoomCode());
    }

    @Test
    public void aWrongCodeShowsTheErrorWithRetryAndCancelClosesTheScreen() {
        ClassroomJoinDialogActivity_ join = joinDialog("NOPE99");
        assertTrue(AppRun.runUntil(() -> dialog() != null && find(dialog(), "Retry") != null, 10000));
        // One GET is made for the wrong code, Retry makes exactly a second one, and no join POST
        // is ever sent.
        assertEquals(1, ApiStandIn.requests("GET", "/classroom/classes/NOPE99").size());
        click(dialog(), "Retry");
        assertTrue(AppRun.runUntil(() -> ApiStandIn.requests("GET", "/classroom/classes/NOPE99").size() == 2, 10000));
        assertTrue(ApiStandIn.requests("POST", "/classroom/classes/NOPE99/join").isEmpty());
        assertTrue(AppRun.runUntil(() -> dialog() != null && find(dialog(), "Cancel") != null, 10000));
        click(dialog(), "Cancel");
        assertTrue(AppRun.runUntil(join::isFinishing, 2000));
    }

    @Test
    public void theHubShowsWhatTheServerAnswersToAWrongCode() {
        app.getSettings().setClassRoomCode("NOPE99");
        // The OPEN_CLASSROOM_JOIN open key makes the hub act on the saved class code.
        hub(intent -> intent.putExtra("openKey", SplashActivity.OPEN_CLASSROOM_JOIN));
        // The error text shown is the server's answer, which includes the code.
        assertTrue(AppRun.runUntil(() -> dialog() != null && find(dialog(), "no class with the code NOPE99") != null, 10000));
    }

    @Test
    public void theHubJoinsTheClassOfAnInvitationLinkAndShowsItOnTheIsland() throws Exception {
        // The chat server is needed because the class card's badge counts unread chat messages.
        ChatServerStandIn.shared();
        ChatServerStandIn.reset();
        app.getSettings().setClassRoomCode("CLASS7A");
        GameActivity_ game = hub(intent -> intent.putExtra("openKey", SplashActivity.OPEN_CLASSROOM_JOIN));
        assertTrue(AppRun.runUntil(() -> dialog() != null && find(dialog(), "Join") != null, 10000));
        click(dialog(), "Join");
        assertTrue(AppRun.runUntil(() -> find(game.getWindow().getDecorView(), "English 7.A") != null, 15000));
        // The card's badge: the class chat's unread messages (the teacher's two).
        assertTrue(AppRun.runUntil(() -> "2".contentEquals(((TextView) ((View) find(game.getWindow().getDecorView(), "English 7.A")
                .getParent().getParent()).findViewById(R.id.itemBadge)).getText()), 10000));
        assertNotNull(ApiStandIn.last("POST", "/classroom/classes/CLASS7A/join"));
        // After the join through the hub the saved code is cleared, as it is on the join screen.
        assertNull(app.getSettings().getClassRoomCode());
        Intent onboarding = onboarding(game);
        assertEquals("English 7.A", ((ClassRoom) onboarding.getSerializableExtra("classRoom")).getName());
        assertTrue(onboarding.getBooleanExtra("joined", false));
    }

    /**
     * The hub can start other activities first, so the polling continues until the next started
     * activity is the onboarding screen.
     */
    private static Intent onboarding(GameActivity_ game) {
        Intent[] next = new Intent[1];
        assertTrue(AppRun.runUntil(() -> (next[0] = shadowOf(game).getNextStartedActivity()) != null
                && next[0].getComponent().getClassName().equals(ClassRoomOnboardingActivity_.class.getName()), 10000));
        return next[0];
    }

    @Test
    public void theHubSendsAUserWithoutANameToTheNameChooserWhichJoins() {
        // Removing the name from the account is what routes the user to the name chooser.
        ApiStandIn.accountByToken("token-anna").getAsJsonObject("user").remove("name");
        app.getSettings().setClassRoomCode("CLASS7A");
        GameActivity_ game = hub(intent -> intent.putExtra("openKey", SplashActivity.OPEN_CLASSROOM_JOIN));
        assertTrue(AppRun.runUntil(() -> dialog() != null && find(dialog(), "Join") != null, 10000));
        click(dialog(), "Join");
        // Without a name, onboarding starts with joined false and no join request is sent. The
        // name chooser does the joining, as ClassRoomOnboardingActivityTest shows.
        assertFalse(onboarding(game).getBooleanExtra("joined", false));
        assertNull(ApiStandIn.last("POST", "/classroom/classes/CLASS7A/join"));
    }
}
