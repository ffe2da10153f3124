package com.application.xeropan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.application.xeropan.android.Settings;
import com.application.xeropan.android.XeropanApplication;
import com.application.xeropan.views.NewSettingToggleView;
import com.google.gson.JsonObject;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.api.ApiStandIn;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private XeropanApplication app;
    /**
     * Reassigned on every open, so a second open in one test replaces the screen that later
     * lookups use.
     */
    private SettingsActivity_ screen;

    @Before
    public void api() throws Exception {
        // Runs before each test, ahead of any sign-in done by open.
        AppRun.api();
    }

    /** Anna (or another stand-in account) signed in; the settings screen opened as the profile's button does. */
    private void open(String token) {
        app = AppRun.signIn(token);
        screen = Robolectric.buildActivity(SettingsActivity_.class, SettingsActivity_.intent(app).get()).setup().get();
        assertTrue(AppRun.runUntil(() -> ApiStandIn.last("GET", "/options") != null
                && ApiStandIn.last("GET", "/push-settings") != null, 10000));
        // The condition never holds, so this waits 300 ms more, letting the loaded answers reach
        // the switches before the test touches them.
        AppRun.runUntil(() -> false, 300);
    }

    private CompoundButton toggle(int id) {
        // The tests click the inner CompoundButton rather than the wrapper view.
        return ((NewSettingToggleView) screen.findViewById(id)).getToggle();
    }

    private static String option(String name) {
        // Always reads account 0's stored options, whatever token was given to open. It returns
        // null when the option was never stored; otherwise the tests expect "1" for on and "0" for
        // off.
        JsonObject options = ApiStandIn.accountByToken("token-anna").getAsJsonObject("options");
        return options.has(name) ? options.get(name).getAsString() : null;
    }

    /** Taps the button with this id in the dialog shown last. */
    private static void tapInDialog(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails if no dialog was shown or it was already dismissed, so a click that opened nothing
        // shows up here rather than as a null view.
        assertTrue(dialog != null && dialog.isShowing());
        dialog.findViewById(id).performClick();
    }

    @Test
    public void eachSwitchIsKeptAndSentAsAnOption() {
        open("token-anna");
        Settings s = app.getSettings();
        // Each row pairs a toggle's view id, the option name it is sent under and the Settings
        // getter that must reflect it. The rows are Object[], so the loop casts each field back to
        // its type.
        Object[][] switches = {
                {R.id.notificationsToggle, SettingsActivity.OPTION_NOTIFICATIONS, (BooleanSupplier) s::getNotificationsEnabled},
                {R.id.followerNotificationsToggle, SettingsActivity.OPTION_FOLLOWER_NOTIFICATIONS, (BooleanSupplier) s::getFollowerNotificationEnabled},
                {R.id.marketingToggle, SettingsActivity.OPTION_MARKETING, (BooleanSupplier) s::getUserOptionInMarketing},
                {R.id.lessonSoundsToggle, SettingsActivity.OPTION_LESSON_SOUNDS, (BooleanSupplier) s::getLessonSoundsEnabled},
                {R.id.islandSoundsToggle, SettingsActivity.OPTION_ISLAND_SOUNDS, (BooleanSupplier) s::getIslandSoundsEnabled},
                {R.id.slowSoundToggle, SettingsActivity.OPTION_SLOW_SOUND_PLAY, (BooleanSupplier) s::isSlowSoundPlayEnabled},
                {R.id.animationsToggle, SettingsActivity.OPTION_ANIMATIONS, (BooleanSupplier) s::getAnimationsEnabled},
                {R.id.motivationToggle, SettingsActivity.OPTION_TEST_MOTIVATION, (BooleanSupplier) s::isTestMotivationEnabled}};
        for (Object[] row : switches) {
            CompoundButton toggle = toggle((int) row[0]);
            // The expected state is the opposite of the current one, so the test holds whatever
            // the loaded defaults are. For example, a switch found on must end stored as false
            // locally and sent as "0".
            boolean on = !toggle.isChecked();
            toggle.performClick();
            String name = (String) row[1];
            assertEquals(name, on, ((BooleanSupplier) row[2]).getAsBoolean());
            assertTrue(name, AppRun.runUntil(() -> (on ? "1" : "0").equals(option(name)), 5000));
        }
    }

    @Test
    public void resetSetsEverySwitchBackToItsDefaultAndSendsIt() {
        open("token-anna");
        toggle(R.id.lessonSoundsToggle).performClick();
        // Uses setChecked instead of a click. The wait below shows that this also sends the
        // option, so the reset starts from a stored "1".
        toggle(R.id.marketingToggle).setChecked(true);
        assertTrue(AppRun.runUntil(() -> "1".equals(option(SettingsActivity.OPTION_MARKETING)), 5000));

        // Reset has to undo both changes: lesson sounds back to on and marketing back to off.
        screen.findViewById(R.id.resetButton).performClick();

        assertTrue(app.getSettings().getLessonSoundsEnabled());
        assertFalse(app.getSettings().getUserOptionInMarketing());
        assertTrue(toggle(R.id.lessonSoundsToggle).isChecked());
        assertFalse(toggle(R.id.marketingToggle).isChecked());
        assertTrue(AppRun.runUntil(() -> "0".equals(option(SettingsActivity.OPTION_MARKETING))
                && "1".equals(option(SettingsActivity.OPTION_LESSON_SOUNDS))
                && "1".equals(option(SettingsActivity.OPTION_TEST_MOTIVATION)), 5000));
    }

    @Test
    public void reminderSwitchOpensTheEditorAndOkSavesTheReminder() {
        open("token-anna");
        View time = screen.findViewById(R.id.learningReminderTime);
        // The reminder time is hidden while the reminder is off.
        assertEquals(View.GONE, time.getVisibility());

        toggle(R.id.learningReminderToggle).performClick();
        // Accepting the editor without changes saves its default reminder.
        tapInDialog(R.id.okText);

        assertTrue(AppRun.runUntil(() -> time.getVisibility() == View.VISIBLE, 5000));
        // The saved default is enabled, at hour 18, on all 7 days, and the time label then starts
        // with "18:00".
        JsonObject sent = ApiStandIn.last("POST", "/push-settings").json().getAsJsonObject();
        assertTrue(sent.get("enabled").getAsBoolean());
        assertEquals(18, sent.get("hour").getAsInt());
        assertEquals(7, sent.getAsJsonArray("days").size());
        assertTrue(((TextView) time).getText().toString().startsWith("18:00"));
        assertTrue(app.getSettings().getPracticeReminderEnabled());
    }

    @Test
    public void reminderEditorCancelAndSwitchOffLeaveTheReminderOff() {
        open("token-anna");
        toggle(R.id.learningReminderToggle).performClick();
        // Cancelling the editor leaves the switch off and still sends a disabled push setting.
        tapInDialog(R.id.cancelText);
        assertFalse(toggle(R.id.learningReminderToggle).isChecked());
        assertTrue(AppRun.runUntil(() -> ApiStandIn.last("POST", "/push-settings") != null, 5000));
        assertFalse(ApiStandIn.last("POST", "/push-settings").json().getAsJsonObject().get("enabled").getAsBoolean());

        toggle(R.id.learningReminderToggle).performClick();
        tapInDialog(R.id.okText);
        assertTrue(AppRun.runUntil(() -> screen.findViewById(R.id.learningReminderTime).getVisibility() == View.VISIBLE, 5000));
        // Clearing the recorded requests means the next POST found can only come from the
        // switch-off click below.
        ApiStandIn.clearRequests();
        // Switching the reminder off opens no editor; it sends enabled false at once and hides the
        // time again.
        toggle(R.id.learningReminderToggle).performClick();
        assertTrue(AppRun.runUntil(() -> ApiStandIn.last("POST", "/push-settings") != null, 5000));
        assertFalse(ApiStandIn.last("POST", "/push-settings").json().getAsJsonObject().get("enabled").getAsBoolean());
        assertFalse(app.getSettings().getPracticeReminderEnabled());
        assertTrue(AppRun.runUntil(() -> screen.findViewById(R.id.learningReminderTime).getVisibility() == View.GONE, 5000));
    }

    @Test
    public void loginPanelLinksTheAccountThenLogoutEndsTheSession() {
        open("token-anna");
        View logout = screen.findViewById(R.id.logoutButton);
        assertEquals(View.GONE, logout.getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.loginContainer).getVisibility());

        // The Facebook button takes its click on its inner root view.
        screen.findViewById(R.id.settingsFacebookLoginButton).findViewById(R.id.uxButtonRoot).performClick();
        assertTrue(AppRun.runUntil(() -> logout.getVisibility() == View.VISIBLE, 10000));
        // Linking is a POST /login with provider "facebook", after which the login panel hides and
        // the logout button shows.
        assertEquals("facebook", ApiStandIn.last("POST", "/login").param("provider"));
        assertEquals(View.GONE, screen.findViewById(R.id.loginContainer).getVisibility());
        assertTrue(app.getCurrentUser().isRegisteredWithProvider());

        logout.performClick();
        // Confirms the logout dialog; without this tap nothing would happen.
        tapInDialog(R.id.okText);

        // One-element array, so the lambda can hand the started intent out.
        Intent[] next = new Intent[1];
        assertTrue(AppRun.runUntil(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null, 5000));
        assertEquals(SplashActivity_.class.getName(), next[0].getComponent().getClassName());
        assertNull(app.getAccessToken());
        assertNull(app.getCurrentUser());
        assertTrue(screen.isFinishing());
        assertNotNull(ApiStandIn.accountByToken("token-anna"));
    }

    @Test
    public void deleteProfileAfterConfirmationDeletesItAndEndsTheSession() {
        open("token-anna");
        screen.findViewById(R.id.deleteProfileButton).performClick();
        tapInDialog(R.id.okText);

        Intent[] next = new Intent[1];
        assertTrue(AppRun.runUntil(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null, 10000));
        assertEquals(SplashActivity_.class.getName(), next[0].getComponent().getClassName());
        assertNotNull(ApiStandIn.last("POST", "/profile/delete"));
        assertNull(ApiStandIn.accountByToken("token-anna"));
        assertNull(app.getAccessToken());
        assertNull(app.getCurrentUser());
    }

    @Test
    public void cancelledConfirmationsChangeNothing() {
        open("token-anna");
        screen.findViewById(R.id.deleteProfileButton).performClick();
        tapInDialog(R.id.cancelText);
        // The condition never holds, so this waits 500 ms, giving a wrongly sent delete or a
        // wrongly started activity time to show.
        AppRun.runUntil(() -> false, 500);

        assertNull(ApiStandIn.last("POST", "/profile/delete"));
        assertNotNull(ApiStandIn.accountByToken("token-anna"));
        assertEquals("token-anna", app.getAccessToken());
        assertNotNull(app.getCurrentUser());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void classroomStudentGetsTheTopicsBlock() {
        open("token-anna");
        // Account 0 has no student block.
        assertEquals(View.GONE, screen.findViewById(R.id.studentBlock).getVisibility());

        open("token-bela");
        View block = screen.findViewById(R.id.studentBlock);
        assertTrue(AppRun.runUntil(() -> block.getVisibility() == View.VISIBLE, 5000));
        assertNotNull(app.getStudent());
        assertEquals(app.getString(R.string.settings_student_no_interests),
                ((TextView) screen.findViewById(R.id.studentInterests)).getText().toString());
    }
}
