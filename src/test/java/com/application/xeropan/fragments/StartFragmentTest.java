/*
 * Tests the new-user onboarding wizard that SplashActivity_ shows in StartFragment when launched
 * from the launcher. It covers the EU consent dialog, then the language, goal and level steps; the
 * device id decides whether the level is chosen with a seek bar or a base level chooser. The
 * remaining steps are the placement test, the pro offer, the story, the onboarding lesson and the
 * hand-over to GameActivity_. launch() sets ANDROID_ID, starts the splash and waits for
 * StartFragment. tap(), tapLink() and tapHint() act as the user and settle() afterwards, and
 * toLevelStep() walks a test to the level step.
 */
package com.application.xeropan.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.application.xeropan.AppRun;
import com.application.xeropan.ContentActivityTest;
import com.application.xeropan.ContentActivity_;
import com.application.xeropan.R;
import com.application.xeropan.SimpleWebViewActivity_;
import com.application.xeropan.SplashActivity_;
import com.application.xeropan.SplashResponseHandler;
import com.application.xeropan.game.GameActivityTest;
import com.application.xeropan.game.GameActivity_;
import com.application.xeropan.models.enums.LanguageSelection;
import com.application.xeropan.models.enums.LessonType;
import com.application.xeropan.utils.I18nHelper_;
import com.application.xeropan.views.FlagImageView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import stubs.api.ApiStandIn;
import stubs.api.Recorded;

/** The onboarding wizard in SplashActivity for a new user (no saved token), run from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class StartFragmentTest {

    /** Device ids the stand-in classifies as an "a_visitor" (seek bar) and a "b_visitor" (base level chooser). */
    private static final String A_VISITOR_ID = "5f3a9c2e7b1d4e61";
    /**
     * Differs from A_VISITOR_ID only in the last character, yet gets the base level chooser
     * instead of the seek bar.
     */
    private static final String B_VISITOR_ID = "5f3a9c2e7b1d4e60";

    /**
     * Both are set by launch() and read by the helpers and tests after it.
     */
    private SplashActivity_ splash;
    private StartFragment start;

    @Before
    public void api() throws Exception {
        AppRun.api();
        // Outside the EU by default, so no consent dialog appears unless a test switches this on.
        ApiStandIn.setEuropeanCountry(false);
    }

    @After
    public void close() {
        // Closes every activity a test opened, including the hub and lesson screens.
        GameActivityTest.closeAll();
    }

    private void launch(String androidId) {
        launch(androidId, null);
    }

    /** Starts the app from the launcher; a deep link's parameters reach it as the deep-link library hands them over. */
    private void launch(String androidId, JSONObject link) {
        // The id is written to secure settings before the splash is built, so the app reads it on
        // its first start.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity_.class);
        splash = Robolectric.buildActivity(SplashActivity_.class, launcher).setup().get();
        if (link != null) {
            // After setup, a deep link's parameters are passed to
            // SplashResponseHandler.onInitFinished with a null second argument.
            new SplashResponseHandler(splash).onInitFinished(link, null);
        }
        // The wizard can take up to 20 seconds to replace the splash content with StartFragment.
        assertTrue(AppRun.runUntil(() -> splash.getSupportFragmentManager().findFragmentById(R.id.loginFragment)
                instanceof StartFragment, 20000));
        start = (StartFragment) splash.getSupportFragmentManager().findFragmentById(R.id.loginFragment);
        settle();
    }

    public static void settle() {
        // A condition that is never true runs the app for 800 ms so animations and pending
        // requests move on.
        AppRun.runUntil(() -> false, 800);
    }

    /** Taps a main button (or the main button of a button with a hint) on screen, as the user would. */
    public static void tap(View root, int id) {
        View button = root.findViewById(id).findViewById(R.id.uxButtonRoot);
        // Unlike a bare performClick, the tap fails when the button is disabled, hidden or off
        // screen. The failure message names the button's resource id.
        assertTrue("tappable " + root.getResources().getResourceEntryName(id),
                button.isEnabled() && button.isShown() && button.getGlobalVisibleRect(new Rect()));
        button.performClick();
        settle();
    }

    /** Taps the underlined link of a text view. */
    public static void tapLink(TextView text) {
        ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class)[0].onClick(text);
        settle();
    }

    /** Taps the underlined hint of a button with a hint. */
    public static void tapHint(View root, int id) {
        // The hint is a text link inside the button, under optionalChooseClickableHint.
        tapLink(root.findViewById(id).findViewById(R.id.optionalChooseClickableHint));
    }

    private View view(int id) {
        return start.getView().findViewById(id);
    }

    private boolean onScreen(int id) {
        // A view counts as on screen only if it and all its ancestors are shown and some part of
        // it falls within the visible area.
        return view(id).isShown() && view(id).getGlobalVisibleRect(new Rect());
    }

    private void chooseLanguage(LanguageSelection language) {
        // Clicks every flag in the fragment's flags list whose language matches, then settles
        // once.
        for (FlagImageView flag : start.flags) {
            if (flag.getLang() == language) {
                flag.performClick();
            }
        }
        settle();
    }

    /** Moves the level seek bar right by the given steps with the arrow key (a user's change). */
    private void moveLevel(int steps) {
        SeekBar bar = (SeekBar) view(R.id.levelChooserSeekBar);
        for (int i = 0; i < steps; i++) {
            // Each right arrow key moves the bar by one step. The first test moves three steps and
            // expects level "3", so the bar starts at 0 there.
            bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        }
        settle();
    }

    private void toLevelStep(String androidId) throws Exception {
        toLevelStep(androidId, null);
    }

    /**
     * Launches, taps start, picks German, confirms the language and picks the traveling goal,
     * which ends on the level step.
     */
    private void toLevelStep(String androidId, JSONObject link) throws Exception {
        launch(androidId, link);
        tap(start.getView(), R.id.newStartButton);
        chooseLanguage(LanguageSelection.DE);
        tap(start.getView(), R.id.languageButton);
        tap(start.getView(), R.id.travelingGoalButton);
    }

    /**
     * Collects check boxes depth-first in child order, so indexes follow the dialog's layout.
     */
    private static List<CheckBox> checkBoxes(View view, List<CheckBox> into) {
        if (view instanceof CheckBox) {
            into.add((CheckBox) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                checkBoxes(((ViewGroup) view).getChildAt(i), into);
            }
        }
        return into;
    }

    /** The text next to a dialog row's check box. */
    private static TextView rowText(CheckBox box) {
        ViewGroup row = (ViewGroup) box.getParent();
        // A row's text is the sibling directly after its check box.
        return (TextView) row.getChildAt(row.indexOfChild(box) + 1);
    }

    private IntentForResult startedForResult() {
        IntentForResult[] started = new IntentForResult[1];
        // Waits up to 20 seconds for any activity started for a result.
        assertTrue(AppRun.runUntil(() -> (started[0] = shadowOf(splash).getNextStartedActivityForResult()) != null, 20000));
        return started[0];
    }

    /** Taps a placement test button and the dialog's start: the test lesson is started for its result. */
    private IntentForResult startPlacementTest(int buttonId) {
        tap(start.getView(), buttonId);
        // The placement test dialog is the latest dialog, and its nextButton starts the test.
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.nextButton);
        return startedForResult();
    }

    /** Skips the pro offer and reads the story pages to their end. */
    private void skipProOfferAndReadTheStory() {
        // The pro offer's hint link is tapped twice before the story. Three story taps then reach
        // the story's end.
        tapHint(start.getView(), R.id.proOfferButton);
        tapHint(start.getView(), R.id.proOfferButton);
        for (int page = 0; page < 3; page++) {
            tap(start.getView(), R.id.storyButton);
        }
    }

    /** The splash opens the island hub; after the onboarding lesson the hub ends the tutorial on the server. */
    private void reachesTheHub(boolean fromOnBoardingLesson) {
        Intent[] next = new Intent[1];
        assertTrue(AppRun.runUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null, 20000));
        assertEquals(GameActivity_.class.getName(), next[0].getComponent().getClassName());
        // The hub's FROM_ON_BOARDING_LESSON_EXTRA must match whether the onboarding lesson was
        // played.
        assertEquals(fromOnBoardingLesson, next[0].getBooleanExtra(GameActivity_.FROM_ON_BOARDING_LESSON_EXTRA, false));
        GameActivityTest.open(GameActivity_.class, next[0]);
        AppRun.runUntilQuiet(500);
        // The tutorial is ended on the server only when the hub was opened after the onboarding
        // lesson.
        assertEquals(fromOnBoardingLesson, ApiStandIn.last("PUT", "/profile/tutorial") != null);
    }

    private static void tapDialogButton(int androidButtonId) {
        // Taps a standard dialog button by its android id, for example android.R.id.button1.
        ShadowDialog.getLatestDialog().findViewById(androidButtonId).performClick();
        settle();
    }

    @Test
    public void newUserGoesThroughTheWizardToTheTutorialUserAndTheOnboardingLesson() {
        launch(A_VISITOR_ID);
        tap(start.getView(), R.id.newStartButton);
        assertNull("no consent dialog outside the EU", ShadowDialog.getLatestDialog());
        // The language step offers 17 flags.
        assertEquals(17, start.flags.size());
        chooseLanguage(LanguageSelection.HU);
        // Choosing a flag switches the app's locale right away.
        assertEquals("hu", splash.app.getCurrentLocale());
        tap(start.getView(), R.id.languageButton);
        tap(start.getView(), R.id.languageExamGoalButton);
        assertTrue(onScreen(R.id.levelChooserSeekBar));
        moveLevel(3);
        tap(start.getView(), R.id.levelChooserButton);

        // The tutorial user is created on the server, and the pro offer button becomes enabled
        // only afterwards.
        assertTrue(AppRun.runUntil(() -> ApiStandIn.last("POST", "/login/tutorial") != null
                && view(R.id.proOfferButton).findViewById(R.id.uxButtonRoot).isEnabled(), 20000));
        Recorded tutorial = ApiStandIn.last("POST", "/login/tutorial");
        assertEquals("hu", tutorial.param("locale"));
        // The choices arrive as request parameters: locale hu, goal "2" for the language exam
        // goal, level "3" from three arrow steps, and the a_visitor classification.
        assertEquals("2", tutorial.param("goal"));
        assertEquals("3", tutorial.param("level"));
        assertEquals("a_visitor", tutorial.param("visitorClassification"));
        JsonObject user = ApiStandIn.accountByAndroidId(A_VISITOR_ID).getAsJsonObject("user");
        // The account created for this device holds the same access token as the app and level 3.
        assertEquals(splash.app.getAccessToken(), user.get("accessToken").getAsString());
        assertEquals(3, user.getAsJsonObject("level").get("level").getAsInt());
        assertNotNull(ApiStandIn.last("GET", "/products"));
        // The information text's link opens the privacy page in SimpleWebViewActivity_.
        tapLink((TextView) view(R.id.informationText));
        Intent privacy = shadowOf(splash).getNextStartedActivity();
        assertEquals(SimpleWebViewActivity_.class.getName(), privacy.getComponent().getClassName());
        assertEquals(I18nHelper_.getInstance_(splash).getPPLink(), privacy.getStringExtra("url"));

        skipProOfferAndReadTheStory();
        IntentForResult lesson = startedForResult();
        assertEquals(ContentActivity_.class.getName(), lesson.intent.getComponent().getClassName());
        // The onboarding lesson is started for a result with request code 777 and the
        // ONBOARDING_LESSON type.
        assertEquals(777, lesson.requestCode);
        assertEquals(LessonType.ONBOARDING_LESSON, lesson.intent.getSerializableExtra("lessonType"));

        ContentActivity_ player = GameActivityTest.open(ContentActivity_.class, lesson.intent);
        assertTrue(AppRun.runUntil(() -> ContentActivityTest.page(player) != null, 20000));
        // Plays the lesson to its end: done, the answer "Hello", a fully right evaluation, then
        // the continue button.
        ContentActivityTest.click(player, R.id.doneButton);
        ContentActivityTest.answer(player, "Hello");
        ContentActivityTest.evaluation(player, "1 of 1 answers right");
        ContentActivityTest.clickText(player.findViewById(R.id.finishButton), player.getString(R.string.on_boarding_lesson_continue_cta));
        reachesTheHub(true);
    }

    @Test
    public void euConsentChoicesAreStoredAndItsLinksOpenTheWebPages() {
        ApiStandIn.setEuropeanCountry(true);
        launch(A_VISITOR_ID);
        tap(start.getView(), R.id.newStartButton);
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        List<CheckBox> boxes = checkBoxes(consent.findViewById(R.id.checkBoxContainer), new ArrayList<>());
        // The consent dialog has four check boxes. The first two rows' texts link to the terms and
        // the privacy page.
        assertEquals(4, boxes.size());

        tapLink(rowText(boxes.get(1)));
        Intent privacy = shadowOf(splash).getNextStartedActivity();
        assertEquals(SimpleWebViewActivity_.class.getName(), privacy.getComponent().getClassName());
        assertEquals(I18nHelper_.getInstance_(splash).getPPLink(), privacy.getStringExtra("url"));
        tapLink(rowText(boxes.get(0)));
        assertEquals(I18nHelper_.getInstance_(splash).getTocLink(), shadowOf(splash).getNextStartedActivity().getStringExtra("url"));

        ((View) boxes.get(2).getParent()).performClick();
        tap(consent.getWindow().getDecorView(), R.id.nextButton);
        assertFalse(consent.isShowing());
        assertTrue(splash.app.getSettings().getUserOptionInSystem());
        assertTrue(splash.app.getSettings().getUserOptionInMarketing());
        assertTrue(onScreen(R.id.languageChooserContent));
    }

    @Test
    public void declinedConsentKeepsTheStartScreenAndAsksAgain() {
        ApiStandIn.setEuropeanCountry(true);
        launch(A_VISITOR_ID);
        tap(start.getView(), R.id.newStartButton);
        Dialog first = ShadowDialog.getLatestDialog();
        ((TextView) first.findViewById(R.id.cancelButtonTitle)).performClick();
        settle();

        assertFalse(first.isShowing());
        assertTrue(onScreen(R.id.startContent));
        assertFalse(splash.app.getSettings().getUserOptionInSystem());
        tap(start.getView(), R.id.newStartButton);
        // Tapping start again shows a new consent dialog instead of reshowing the old one.
        assertTrue(ShadowDialog.getLatestDialog() != first && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void placementTestResultMovesTheLevelChooserToTheRecommendedLevel() throws Exception {
        toLevelStep(A_VISITOR_ID);
        IntentForResult test = startPlacementTest(R.id.startPlacementTestButton);
        assertNotNull(ApiStandIn.last("GET", "/placement-test"));
        assertEquals(ContentActivity_.class.getName(), test.intent.getComponent().getClassName());
        // The placement test is a ContentActivity_ started with request code 7893, the
        // PLACEMENT_TEST type and the placementTest extra.
        assertEquals(7893, test.requestCode);
        assertEquals(LessonType.PLACEMENT_TEST, test.intent.getSerializableExtra("lessonType"));
        assertTrue(test.intent.getBooleanExtra("placementTest", false));

        // A result carrying RECOMMENDED_LEVEL 5 moves the bar to 5. Confirming then sends both
        // level and recommendedLevel as "5".
        shadowOf(splash).receiveResult(test.intent, Activity.RESULT_OK, new Intent().putExtra(StartFragment.RECOMMENDED_LEVEL, 5));
        SeekBar bar = (SeekBar) view(R.id.levelChooserSeekBar);
        assertTrue(AppRun.runUntil(() -> bar.getProgress() == 5, 5000));
        settle();
        tap(start.getView(), R.id.levelChooserButton);
        assertTrue(AppRun.runUntil(() -> ApiStandIn.last("POST", "/login/tutorial") != null, 20000));
        assertEquals("5", ApiStandIn.last("POST", "/login/tutorial").param("level"));
        assertEquals("5", ApiStandIn.last("POST", "/login/tutorial").param("recommendedLevel"));
    }

    @Test
    public void placementTestFromTheBaseLevelChooserShowsTheRecommendedLevel() throws Exception {
        toLevelStep(B_VISITOR_ID);
        IntentForResult test = startPlacementTest(R.id.placementTestOnBaseLevelChooser);
        ContentActivity_ player = GameActivityTest.open(ContentActivity_.class, test.intent);
        assertTrue(AppRun.runUntil(() -> ContentActivityTest.page(player) != null, 20000));
        // The three answers finish the test, and the player's own result code and intent are
        // handed back to the splash unchanged.
        ContentActivityTest.answer(player, "am");
        ContentActivityTest.answer(player, "I", "live", "in", "London");
        ContentActivityTest.answer(player, "went");
        assertTrue(AppRun.runUntil(player::isFinishing, 20000));
        shadowOf(splash).receiveResult(test.intent, shadowOf(player).getResultCode(), shadowOf(player).getResultIntent());

        SeekBar bar = (SeekBar) view(R.id.levelChooserSeekBar);
        // With these answers the bar shows 8, and the base level chooser gives way to the seek
        // bar.
        assertTrue(AppRun.runUntil(() -> onScreen(R.id.levelChooserSeekBar) && bar.getProgress() == 8, 5000));
        assertFalse(onScreen(R.id.baseLevelChooserContainer));
        settle();
        assertTrue(view(R.id.levelChooserButton).findViewById(R.id.uxButtonRoot).isEnabled());
    }

    @Test
    public void placementTestServerErrorOffersARetryThatFetchesTheTestAgain() throws Exception {
        toLevelStep(A_VISITOR_ID);
        IntentForResult test = startPlacementTest(R.id.startPlacementTestButton);

        // A cancelled result with PLACEMENT_TEST_SERVER_ERROR leaves the level button usable. The
        // dialog's positive button starts the test again with code 7893 after a second GET.
        shadowOf(splash).receiveResult(test.intent, Activity.RESULT_CANCELED,
                new Intent().putExtra(StartFragment.PLACEMENT_TEST_SERVER_ERROR, true));
        settle();
        assertTrue(view(R.id.levelChooserButton).findViewById(R.id.uxButtonRoot).isEnabled());
        tapDialogButton(android.R.id.button1);
        assertEquals(7893, startedForResult().requestCode);
        assertEquals(2, ApiStandIn.requests("GET", "/placement-test").size());
    }

    @Test
    public void bVisitorGetsTheBaseLevelChooserAndStartsFromTheFirstLevelWithoutAnOnboardingLesson() throws Exception {
        // Removing every onboarding lesson from the data means the hub is reached without the
        // lesson and without ending the tutorial.
        for (Iterator<JsonElement> lessons = ApiStandIn.data().getAsJsonArray("lessons").iterator(); lessons.hasNext(); ) {
            if ("ONBOARDING_LESSON".equals(lessons.next().getAsJsonObject().get("lessonType").getAsString())) {
                lessons.remove();
            }
        }
        toLevelStep(B_VISITOR_ID);
        assertTrue(onScreen(R.id.baseLevelChooserContainer));
        assertFalse(onScreen(R.id.levelChooserSeekBar));
        tap(start.getView(), R.id.startWithBasicLevelButton);

        assertTrue(AppRun.runUntil(() -> ApiStandIn.last("POST", "/login/tutorial") != null, 20000));
        // Starting from the basic level sends level "0" and the b_visitor classification.
        assertEquals("0", ApiStandIn.last("POST", "/login/tutorial").param("level"));
        assertEquals("b_visitor", ApiStandIn.last("POST", "/login/tutorial").param("visitorClassification"));

        settle();
        skipProOfferAndReadTheStory();
        reachesTheHub(false);
    }

    @Test
    public void classroomInvitationLinkSkipsTheProOfferForTheStory() throws Exception {
        // The deep link carries the class code CLASS7A. The code is saved in settings, and after
        // the level step the story shows while the pro offer never appears.
        toLevelStep(A_VISITOR_ID, new JSONObject().put("code", "CLASS7A"));
        tap(start.getView(), R.id.levelChooserButton);

        assertTrue(AppRun.runUntil(() -> onScreen(R.id.storyButton), 20000));
        assertEquals("CLASS7A", splash.app.getSettings().getClassRoomCode());
        assertNotNull(ApiStandIn.last("POST", "/login/tutorial"));
        assertFalse(onScreen(R.id.proOfferButton));
    }

    @Test
    public void nextWithoutAChosenLanguageStaysOnTheLanguageStep() {
        launch(A_VISITOR_ID);
        tap(start.getView(), R.id.newStartButton);
        View next = view(R.id.languageButton).findViewById(R.id.uxButtonRoot);
        // The next button is disabled until a flag is chosen, so the wizard stays on the language
        // step.
        assertFalse(next.isEnabled());
        assertTrue(onScreen(R.id.languageChooserContent));

        chooseLanguage(LanguageSelection.PL);
        tap(start.getView(), R.id.languageButton);
        assertTrue(onScreen(R.id.goalChooserContent));
    }
}
