/*
 * Robolectric tests that play lessons in ContentActivity_ against ApiStandIn. signIn sets flags on
 * the account JSON and puts the token and a UserDTO parsed from that JSON into XeropanApplication.
 * play builds the activity and waits for a visible pager page with a Next or Check label. page,
 * click, pick, answer, clickText, find and texts drive and read views by id and by shown text, and
 * several of them run the main looper for a fixed time afterwards. sentResults reads back the last
 * POST body, and offline/online stop and restart ApiStandIn to make sends fail.
 */
package com.application.xeropan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.application.xeropan.android.XeropanApplication;
import com.application.xeropan.game.GameActivityTest;
import com.application.xeropan.models.dto.LessonDTO;
import com.application.xeropan.models.dto.UserDTO;
import com.application.xeropan.models.enums.LessonType;
import com.application.xeropan.views.Content.ContentWebView;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.api.ApiStandIn;

@RunWith(RobolectricTestRunner.class)
public class ContentActivityTest {

    @Before
    public void api() throws Exception {
        // No sign-in happens here: each test calls signIn with its own pro and time-limit flags.
        AppRun.api();
    }

    /** Signs Anna in (free user; pro and the free-tier time limit as asked). */
    static void signIn(boolean pro, boolean timeLimit) {
        // The flags are set on the account JSON, and that same object is converted with Gson into
        // the UserDTO the application holds, so the app sees them without a login flow.
        JsonObject user = ApiStandIn.accountByToken("token-anna").getAsJsonObject("user");
        user.getAsJsonObject("state").getAsJsonObject("payment").addProperty("proStatus", pro);
        user.addProperty("timeInLessonsLimit", timeLimit);
        XeropanApplication app = (XeropanApplication) RuntimeEnvironment.getApplication();
        app.setAccessToken("token-anna");
        app.setUser(new Gson().fromJson(user, UserDTO.class));
    }

    /** The lesson player as LessonManager starts it, with its pages built. */
    static ContentActivity_ play(int lessonId, LessonType type) {
        Intent intent = ContentActivity_.intent(RuntimeEnvironment.getApplication()).lessonType(type).id(lessonId).get();
        ContentActivity_ player = Robolectric.buildActivity(ContentActivity_.class, intent).setup().get();
        // The player counts as ready only when the pager has an adapter, a visible fragment's view
        // sits in the pager, and a "Next" or "Check" label is shown, within 20000 ms.
        assertTrue(AppRun.runUntil(() -> pager(player).getAdapter() != null && page(player) != null
                && (AppRun.texts(player).contains("Next") || AppRun.texts(player).contains("Check")), 20000));
        return player;
    }

    static ViewPager pager(Activity player) {
        return player.findViewById(R.id.viewPager);
    }

    /** The page on screen: the pager's page that the user sees. */
    public static View page(ContentActivity_ player) {
        for (Fragment fragment : player.getSupportFragmentManager().getFragments()) {
            // Only a fragment with the user-visible hint whose view's direct parent is the pager
            // counts; the neighbouring pages the pager keeps built do not have the hint, and a
            // fragment attached elsewhere fails the parent check.
            if (fragment.getUserVisibleHint() && fragment.getView() != null && fragment.getView().getParent() == pager(player)) {
                return fragment.getView();
            }
        }
        return null;
    }

    /** Clicks the page's button (checker or next) and waits for the pager to move on or the page to change. */
    public static void click(ContentActivity_ player, int id) {
        View button = page(player).findViewById(id);
        assertNotNull(button);
        button.performClick();
        // The condition is never true, so this call only runs the main looper for 700 ms and lets
        // the click's posted work finish; its result is ignored.
        AppRun.runUntil(() -> false, 700);
    }

    /** The shown texts under a view. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Only shown TextViews, buttons included, add their text, and isShown also checks
        // ancestors, so a hidden container's children add nothing even though they are still
        // walked.
        if (view.isShown() && view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /** Gives the answer through the exercise's views: picks it, taps the words or types it. */
    static void pick(ContentActivity_ player, String... answer) {
        View page = page(player);
        // The exercise kind is told by which view exists: answerGroup is single choice and uses
        // only answer[0]; wordPool taps each word in the given order; otherwise the first answer
        // is typed into answerInput.
        if (page.findViewById(R.id.answerGroup) != null) {
            clickText(page.findViewById(R.id.answerGroup), answer[0]);
        } else if (page.findViewById(R.id.wordPool) != null) {
            for (String word : answer) {
                clickText(page.findViewById(R.id.wordPool), word);
            }
        } else {
            ((EditText) page.findViewById(R.id.answerInput)).setText(answer[0]);
        }
    }

    /** Answers the exercise on screen, checks it and goes on (past a motivation). */
    public static void answer(ContentActivity_ player, String... answer) {
        pick(player, answer);
        // The first press checks the answer and the second goes on to the next page.
        click(player, R.id.checkerMainButton);
        click(player, R.id.checkerMainButton);
        // After a first wrong answer a motivation text is shown, and one more press gets past it.
        if (texts(page(player)).contains(player.getString(R.string.test_motivation_first_wrong_answer))) {
            click(player, R.id.checkerMainButton);
        }
    }

    /** The evaluation screen's texts, once they hold the given one. */
    public static List<String> evaluation(ContentActivity_ player, String text) {
        assertTrue(AppRun.runUntil(() -> texts(player.findViewById(R.id.resultContainer)).contains(text), 20000));
        return texts(player.findViewById(R.id.resultContainer));
    }

    /** Clicks the shown view that holds this text (or its clickable parent). */
    public static void clickText(View root, String text) {
        // The wait's result is ignored; the assertNotNull below fails with the missing text as its
        // message.
        AppRun.runUntil(() -> find(root, text) != null, 5000);
        View view = find(root, text);
        assertNotNull(text, view);
        // Climbs from the matching label to its nearest clickable ancestor, such as the row that
        // holds it.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        AppRun.runUntil(() -> false, 500);
    }

    static View find(View view, String text) {
        // Depth-first search that checks a view before its children and returns the first shown
        // TextView whose text is exactly equal.
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The results the player sent for evaluation, right (true) or wrong, in order. */
    static List<Boolean> sentResults(String path) {
        List<Boolean> results = new ArrayList<>();
        // Only the most recent POST to the path is read, and its testResults array is returned in
        // order as the "result" booleans.
        for (JsonElement result : ApiStandIn.last("POST", path).json().getAsJsonObject().getAsJsonArray("testResults")) {
            results.add(result.getAsJsonObject().get("result").getAsBoolean());
        }
        return results;
    }

    /** The stand-in goes away (no connection) and comes back on the same port. */
    static void offline() {
        ApiStandIn.stop();
    }

    static void online() throws Exception {
        ApiStandIn.shared();
    }

    @Test
    public void lessonPlayedThroughWithRightAndWrongAnswersEndsInItsEvaluationAndContinuesWithTheNextLesson() {
        // Marking the fourth lesson entry AVAILABLE lets the next lesson start at once; the
        // following test leaves it unchanged and gets a dialog instead.
        ApiStandIn.data().getAsJsonArray("lessons").get(3).getAsJsonObject().addProperty("subscriptionState", "AVAILABLE");
        signIn(false, false);
        ContentActivity_ player = play(102, LessonType.LESSON);
        // The lesson has one theory page followed by the three exercises answered below.
        assertEquals(4, pager(player).getAdapter().getCount());
        ViewGroup theory = page(player).findViewById(R.id.container);
        // The theory container holds the audio row as child 0 and the HTML view as child 1.
        assertTrue(((ContentWebView) theory.getChildAt(1)).getHtml().contains("Ordering a coffee."));
        assertTrue(texts(theory.getChildAt(0)).contains(player.getString(R.string.content_audio_play)));

        click(player, R.id.doneButton);
        // The help menu is opened and its info text is awaited on the exercise page; the tap on
        // testHelpContainer then comes before the first answer.
        player.findViewById(R.id.helpButton).performClick();
        player.findViewById(R.id.helpMenuPrimary).performClick();
        assertTrue(AppRun.runUntil(() -> texts(page(player)).contains(player.getString(R.string.TestInfo_3)), 5000));
        page(player).findViewById(R.id.testHelpContainer).performClick();
        answer(player, "cup");
        answer(player, "Can", "I", "have", "the", "bill?");
        // The third answer is wrong, which matches "2 of 3" and the true, true, false sent below.
        answer(player, "me");

        List<String> evaluation = evaluation(player, "2 of 3 answers right");
        assertEquals(Arrays.asList(true, true, false), sentResults("/lessons/102/evaluate"));
        assertTrue(evaluation.toString(), evaluation.containsAll(Arrays.asList("\u2605\u2605\u2606", "+20 XP", "+2 coins")));
        // Two right answers out of three do not bring up the minimum-level message.
        assertTrue(!evaluation.contains(player.getString(R.string.evaluation_minimum_level_not_reached)));

        clickText(player.findViewById(R.id.continueWithLessonRecyclerView), "Travel words");
        Intent next = shadowOf(player).getNextStartedActivity();
        assertEquals(ContentActivity_.class.getName(), next.getComponent().getClassName());
        assertEquals(103, next.getIntExtra("id", 0));
        // Choosing a next lesson starts a new player with id 103 and finishes this one.
        assertTrue(player.isFinishing());
    }

    /** A free user who says "Not now" to the PRO lesson offered next gets the sales popup at Finish; back from it ends the lesson. */
    @Test
    public void declinedProLessonThenFinishShowsTheSalesPopupAndItsCloseEndsTheLesson() {
        signIn(false, false);
        ContentActivity_ player = play(102, LessonType.LESSON);
        click(player, R.id.doneButton);
        answer(player, "cup");
        answer(player, "Can", "I", "have", "the", "bill?");
        answer(player, "me");
        evaluation(player, "2 of 3 answers right");
        clickText(player.findViewById(R.id.continueWithLessonRecyclerView), "Travel words");
        // Here the next lesson is not opened for the free user; a dialog appears instead, and its
        // "Not now" returns to the evaluation.
        assertTrue(AppRun.runUntil(() -> GameActivityTest.dialog() != null, 5000));
        clickText(GameActivityTest.dialog(), "Not now");
        clickText(player.findViewById(R.id.finishButton), player.getString(R.string.finish_lesson_cta_title));
        assertTrue(AppRun.runUntil(player::shopIsOnScreen, 5000));
        player.onBackPressed();
        assertTrue(AppRun.runUntil(player::isFinishing, 5000));
    }

    @Test
    public void failedSendIsRetriedAndTheResultShown() throws Exception {
        signIn(false, false);
        ContentActivity_ player = play(103, LessonType.LESSON);
        // The server stops after the page has loaded, so only the evaluation send fails.
        offline();
        answer(player, "airport");

        assertTrue(AppRun.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 20000));
        // The server is back before the positive button is pressed, so the retry succeeds.
        online();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        evaluation(player, "1 of 1 answers right");
        assertEquals(Arrays.asList(true), sentResults("/lessons/103/evaluate"));
        // Full stars from a user who has not rated the app: the rate-app prompt opens the store page.
        Intent[] store = new Intent[1];
        // A one-element array lets the lambda keep the intent that it polled for.
        assertTrue(AppRun.runUntil(() -> (store[0] = shadowOf(player).getNextStartedActivity()) != null, 5000));
        assertTrue(store[0].getDataString(), store[0].getDataString().startsWith("market://details"));

        clickText(player.findViewById(R.id.finishButton), player.getString(R.string.test_done_button));
        assertTrue(player.isFinishing());
        // Finishing after a successful evaluation sets RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());
    }

    /** An evaluation that keeps failing: cancel on the error ends the lesson, and so does the retry after two failures. */
    @Test
    public void failedEvaluationIsEndedByCancelOrAfterTwoFailedTries() throws Exception {
        signIn(false, false);
        // The scenario runs twice: first cancel (negative) is pressed on the first error, then
        // retry (positive) is pressed on two errors in a row.
        for (int button : new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            online();
            ContentActivity_ player = play(103, LessonType.LESSON);
            offline();
            // The dialog from before the answer is remembered, so only a newer dialog counts as
            // the next error; the array lets the lambda update it.
            android.app.Dialog[] shown = {ShadowDialog.getLatestDialog()};
            answer(player, "airport");
            // The loop runs twice for the positive button and once for the negative one.
            for (int failure = 1; failure <= (button == DialogInterface.BUTTON_POSITIVE ? 2 : 1); failure++) {
                android.app.Dialog before = shown[0];
                assertTrue(AppRun.runUntil(() -> (shown[0] = ShadowDialog.getLatestDialog()) != before && shown[0].isShowing(), 20000));
                ((android.app.AlertDialog) shown[0]).getButton(button).performClick();
            }
            assertTrue(AppRun.runUntil(player::isFinishing, 5000));
        }
        // The server is left running for the tests that follow.
        online();
    }

    /** A text lesson without a lesson type still shows its theory page. */
    @Test
    public void lessonWithoutATypeShowsItsText() {
        // Only lessonType is removed from the third lesson entry; the player must still render the
        // theory HTML.
        ApiStandIn.data().getAsJsonArray("lessons").get(2).getAsJsonObject().remove("lessonType");
        signIn(false, false);
        ContentActivity_ player = play(102, LessonType.LESSON);
        ViewGroup theory = page(player).findViewById(R.id.container);
        assertTrue(((ContentWebView) theory.getChildAt(1)).getHtml().contains("Ordering a coffee."));
    }

    @Test
    public void pointsCrossingALevelShowTheLevelUpBeforeTheLessonCloses() {
        // The user starts at 495 points, so the points this lesson gives lead to a level-up view
        // for level 3 after the first Next.
        ApiStandIn.accountByToken("token-anna").getAsJsonObject("user").getAsJsonObject("level").addProperty("points", 495);
        signIn(false, false);
        ContentActivity_ player = play(103, LessonType.LESSON);
        answer(player, "airport");
        evaluation(player, "1 of 1 answers right");
        clickText(player.findViewById(R.id.finishButton), player.getString(R.string.next));
        evaluation(player, player.getString(R.string.LevelUpView_level_up_description, 3));
        clickText(player.findViewById(R.id.finishButton), player.getString(R.string.next));
        assertTrue(AppRun.runUntil(player::isFinishing, 5000));
    }

    /** The placement test as the level chooser starts it: the level comes back, or the server error. */
    @Test
    public void placementTestReturnsTheRecommendedLevelOrTheServerError() throws Exception {
        signIn(false, false);
        // There are two runs, one with the server reachable and one where it is unreachable for
        // the final answer only.
        for (boolean reachable : new boolean[]{true, false}) {
            // The first lesson entry is parsed into a LessonDTO and passed whole in the intent,
            // unlike play, which passes only an id.
            LessonDTO test = new Gson().fromJson(ApiStandIn.data().getAsJsonArray("lessons").get(0), LessonDTO.class);
            Intent intent = ContentActivity_.intent(RuntimeEnvironment.getApplication()).lessonType(LessonType.PLACEMENT_TEST)
                    .lesson(test).title(test.getName()).placementTest(true).get();
            ContentActivity_ player = Robolectric.buildActivity(ContentActivity_.class, intent).setup().get();
            assertTrue(AppRun.runUntil(() -> page(player) != null && texts(page(player)).contains("Check"), 20000));
            answer(player, "am");
            answer(player, "I", "live", "in", "London");
            // Going offline only before the last answer lets the first pages work, so only the
            // final evaluation send fails.
            if (!reachable) {
                offline();
            }
            answer(player, "went");
            assertTrue(AppRun.runUntil(player::isFinishing, 20000));
            // The server is restarted before the next run and before later tests.
            online();
            Intent result = shadowOf(player).getResultIntent();
            if (reachable) {
                assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());
                // For the results true, true, false the returned recommended level must be 8.
                assertEquals(8, result.getIntExtra(ContentActivity.RECOMMENDED_LEVEL, -1));
                assertEquals(Arrays.asList(true, true, false), sentResults("/placement-test/evaluate"));
            } else {
                assertEquals(Activity.RESULT_CANCELED, shadowOf(player).getResultCode());
                // On failure the result is RESULT_CANCELED with the server-error flag set instead
                // of a level.
                assertTrue(result.getBooleanExtra(ContentActivity.PLACEMENT_TEST_SERVER_ERROR, false));
            }
        }
    }
}
