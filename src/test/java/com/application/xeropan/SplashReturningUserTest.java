package com.application.xeropan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.application.xeropan.android.XeropanApplication;
import com.application.xeropan.fragments.StartFragment;
import com.application.xeropan.fragments.StartFragmentTest;
import com.application.xeropan.game.GameActivityTest;
import com.application.xeropan.game.GameActivity_;
import com.application.xeropan.models.enums.LessonType;
import com.google.gson.JsonParser;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.api.ApiStandIn;

/** A returning user (a saved token) started from the launcher, a push or a deep link. */
@RunWith(RobolectricTestRunner.class)
public class SplashReturningUserTest {

    /**
     * The application with the saved token; tests read the current user, settings and student from
     * it.
     */
    private XeropanApplication app;

    @Before
    public void api() throws Exception {
        AppRun.api();
        app = (XeropanApplication) RuntimeEnvironment.getApplication();
        // The saved token makes the splash treat the launch as a returning user.
        app.setAccessToken("token-anna");
    }

    private static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity_.class);
    }

    private static Intent gameOpenedBy(SplashActivity_ splash) {
        // Waits up to 20 s, with no assertion, and returns null if nothing was started, so each
        // caller checks the result itself.
        Intent[] game = new Intent[1];
        AppRun.runUntil(() -> (game[0] = shadowOf(splash).getNextStartedActivity()) != null, 20000);
        return game[0];
    }

    private static StartFragment wizardIn(SplashActivity_ splash) {
        // Fails if no StartFragment appears within 20 s, then lets 1500 ms pass before handing it
        // back.
        assertTrue(AppRun.runUntil(() -> splash.getSupportFragmentManager().findFragmentById(R.id.loginFragment)
                instanceof StartFragment, 20000));
        AppRun.runUntil(() -> false, 1500);
        return (StartFragment) splash.getSupportFragmentManager().findFragmentById(R.id.loginFragment);
    }

    @Test
    public void pushOpensTheIslandHubWithTheUsersProfileAndThePushExtras() {
        ApiStandIn.data().getAsJsonArray("notifications").add(JsonParser.parseString(
                "{\"id\": 42, \"type\": \"CEO_MESSAGE\", \"title\": \"Our new lessons\", \"description\": \"Try them!\"}"));
        // The extras a push would bring: open the profile, notification 42 and chat push 7.
        Intent push = launcher().putExtra("openKey", SplashActivity.OPEN_PROFILE_KEY)
                .putExtra("notification_id_key", 42).putExtra("chat_push_id_key", 7).putExtra("notificationIdFromPush", 42);
        SplashActivity_ splash = Robolectric.buildActivity(SplashActivity_.class, push).setup().get();

        Intent game = gameOpenedBy(splash);
        assertEquals(GameActivity_.class.getName(), game.getComponent().getClassName());
        assertEquals(SplashActivity.OPEN_PROFILE_KEY, game.getIntExtra("openKey", 0));
        assertEquals(42, game.getIntExtra("notification_id_key", 0));
        assertEquals(7, game.getIntExtra("chat_push_id_key", 0));
        assertTrue(game.getBooleanExtra("fromSplashScreen", false));
        // The profile must be asked for with the single scope "user", and notification 42
        // consumed.
        assertEquals("[user]", ApiStandIn.last("GET", "/profile").paramValues("scopes").toString());
        assertEquals("42", ApiStandIn.last("POST", "/notifications/consume").param("notificationId"));
        assertEquals("Anna", app.getCurrentUser().getName());
        assertTrue(splash.isFinishing());

        // The hub shows the pushed CEO message a moment after it opens. The stand-in answers in turn, so once a later
        // request is in, the push's answer is out: holding the stand-in then brings the CEO list (led by another
        // message) after the pushed message, as a slow network does. The pushed message stays.
        GameActivity_ hub = GameActivityTest.open(GameActivity_.class, game);
        // dropWhile keeps the paths from the first "/notifications/42" on, so a count above 1
        // means a later request has been recorded as well.
        assertTrue(AppRun.runUntil(() -> ApiStandIn.requests().stream().map(r -> r.path())
                .dropWhile(path -> !path.equals("/notifications/42")).count() > 1, 10000));
        synchronized (ApiStandIn.lock()) {
            assertTrue(AppRun.runUntil(() -> "Our new lessons".equals(ceoTitle(hub)), 10000));
        }
        // Once the lock is released, the CEO list request is answered; after 500 quiet ms the
        // bubble must still show the pushed title.
        assertTrue(AppRun.runUntil(() -> ApiStandIn.last("GET", "/messages/ceo") != null, 10000));
        AppRun.runUntilQuiet(500);
        assertEquals("Our new lessons", ceoTitle(hub));
        GameActivityTest.closeAll();
    }

    private static String ceoTitle(GameActivity_ hub) {
        TextView title = hub.findViewById(R.id.ceoBubbleTitle);
        // Returns null when the hub has no CEO bubble in its layout.
        return title == null ? null : title.getText().toString();
    }

    @Test
    public void deepLinkParametersAreHandedToTheIslandHub() throws Exception {
        SplashActivity_ splash = Robolectric.buildActivity(SplashActivity_.class, launcher()).setup().get();
        // What the deep-link library hands to the listener the app gave it, for a link to a grammar lesson (a
        // number can come as a JSON number or as text).
        new SplashResponseHandler(splash).onInitFinished(new JSONObject()
                .put("openKey", 4).put("lessonId", "12").put("lessonType", "g").put("inviter", "BELA02"), null);

        Intent game = gameOpenedBy(splash);
        assertEquals(SplashActivity.OPEN_LESSON_KEY, game.getIntExtra("openKey", 0));
        assertEquals(12, game.getIntExtra("lessonId", 0));
        assertEquals(LessonType.GRAMMAR, game.getSerializableExtra("lessonType"));
        // The link's inviter value is stored as the invitation code in the settings.
        assertEquals("BELA02", app.getSettings().getInvitationCode());
    }

    @Test
    public void withoutALinkTheDeepLinkWaitEndsAfterThreeSecondsAndTheHubOpensPlain() {
        // No link data is ever given, so the hub intent must carry openKey 0, lessonId 0 and the
        // plain LESSON type.
        SplashActivity_ splash = Robolectric.buildActivity(SplashActivity_.class, launcher()).setup().get();

        Intent game = gameOpenedBy(splash);
        assertEquals(0, game.getIntExtra("openKey", -1));
        assertEquals(0, game.getIntExtra("lessonId", -1));
        assertEquals(LessonType.LESSON, game.getSerializableExtra("lessonType"));
    }

    @Test
    public void classroomMemberHasItsStudentLoadedBeforeTheHub() {
        // The user behind token-bela is a classroom member: the student lookup for user 2 must
        // run, and the app must hold a student when the hub opens.
        app.setAccessToken("token-bela");
        SplashActivity_ splash = Robolectric.buildActivity(SplashActivity_.class, launcher().putExtra("openKey", 1))
                .setup().get();

        assertNotNull(gameOpenedBy(splash));
        assertNotNull(ApiStandIn.last("GET", "/classroom/students/by-user/2"));
        assertNotNull(app.getStudent());
    }

    @Test
    public void unregisteredReturningUserGoesBackToTheLanguageStep() {
        ApiStandIn.accountByToken("token-anna").getAsJsonObject("user").addProperty("registrationStatus", "not_registered");
        SplashActivity_ splash = Robolectric.buildActivity(SplashActivity_.class, launcher().putExtra("openKey", 1))
                .setup().get();

        StartFragment start = wizardIn(splash);
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertEquals(0f, start.getView().findViewById(R.id.languageChooserContent).getTranslationX(), 0f);
        assertTrue(start.getView().findViewById(R.id.topLanguageSelector).isShown());
    }

    @Test
    public void userWhoLeftDuringTheProOfferGetsItBackAndThenTheOnboardingLesson() {
        // Level 2 chosen but the pro offer not yet shown, so the wizard resumes at the pro offer
        // rather than finishing onboarding.
        app.getSettings().setChosenLevel(2);
        app.getSettings().setOnBoardingProOfferShown(false);
        SplashActivity_ splash = Robolectric.buildActivity(SplashActivity_.class, launcher().putExtra("openKey", 1))
                .setup().get();

        View start = wizardIn(splash).getView();
        // Waits until the pro offer panel has slid fully in and its button is enabled, before any
        // tutorial POST has gone out.
        assertTrue(AppRun.runUntil(() -> start.findViewById(R.id.proOfferAnimatedLayout).getTranslationX() == 0f
                && start.findViewById(R.id.proOfferButton).findViewById(R.id.uxButtonRoot).isEnabled(), 20000));
        assertNull(ApiStandIn.last("POST", "/login/tutorial"));
        // Two taps on the offer button, then the story button, must open the onboarding lesson in
        // the content screen.
        StartFragmentTest.tapHint(start, R.id.proOfferButton);
        StartFragmentTest.tapHint(start, R.id.proOfferButton);
        StartFragmentTest.tapHint(start, R.id.storyButton);
        Intent lesson = gameOpenedBy(splash);
        assertEquals(ContentActivity_.class.getName(), lesson.getComponent().getClassName());
        assertEquals(LessonType.ONBOARDING_LESSON, lesson.getSerializableExtra("lessonType"));
    }

    @Test
    public void proUserWhoLeftDuringTheOfferSkipsItAndWithoutAnOnboardingLessonGetsTheHub() {
        // For the user behind token-cili the wizard moves to the story panel without stopping at
        // the offer, and tapping the story button opens the hub.
        app.setAccessToken("token-cili");
        app.getSettings().setChosenLevel(2);
        app.getSettings().setOnBoardingProOfferShown(false);
        SplashActivity_ splash = Robolectric.buildActivity(SplashActivity_.class, launcher().putExtra("openKey", 1))
                .setup().get();

        View start = wizardIn(splash).getView();
        assertTrue(AppRun.runUntil(() -> start.findViewById(R.id.storyAnimatedLayout).getTranslationX() == 0f, 20000));
        StartFragmentTest.tapHint(start, R.id.storyButton);
        assertEquals(GameActivity_.class.getName(), gameOpenedBy(splash).getComponent().getClassName());
    }
}
