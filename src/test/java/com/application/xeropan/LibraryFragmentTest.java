/*
 * Robolectric tests of the hub's library tab. A helper opens the hub, selects the bottom-bar tab
 * and waits for the weekly lesson cards. The tests tap cards and buttons and check the intents the
 * hub starts and the paging of /lessons/weekly. They also check the pro dialog on a locked card,
 * the refetch of a lesson's info after that lesson returns, and the time left shown to a
 * time-limited free user. Started intents are read from the hub's shadow, and results are fed back
 * through it.
 */
package com.application.xeropan;

import static com.application.xeropan.game.GameActivityTest.click;
import static com.application.xeropan.game.GameActivityTest.dialog;
import static com.application.xeropan.game.GameActivityTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.application.xeropan.fragments.LibraryFragment;
import com.application.xeropan.game.GameActivityTest;
import com.application.xeropan.game.GameActivity_;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import stubs.api.ApiStandIn;

@RunWith(RobolectricTestRunner.class)
public class LibraryFragmentTest {

    private GameActivity_ game;
    private View library;

    @Before
    public void api() throws Exception {
        AppRun.api();
    }

    @After
    public void close() {
        GameActivityTest.closeAll();
    }

    /** Anna's start (saved token, splash, hub), then the library tab of the bottom bar with its weekly cards. */
    private void libraryTab() {
        game = GameActivityTest.hub(intent -> { });
        game.findViewById(R.id.bottomBarSkills).performClick();
        // Each poll draws a frame of the hub, so the tab's RecyclerView lays out its cards before
        // the text search.
        assertTrue(AppRun.runUntil(() -> {
            AppRun.frame(game);
            return find(game.getWindow().getDecorView(), "Travel words") != null;
        }, 10000));
        // Searching from the root view also reaches the library's buttons outside the card list.
        library = game.findViewById(R.id.weeklyLessonRecycleView).getRootView();
    }

    private View card(String name) {
        View view = find(library, name);
        // Climbs from the text view to the RecyclerView's direct child, the whole card, which is
        // what takes the click and holds the info button.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    private Intent started() {
        Intent intent = shadowOf(game).getNextStartedActivity();
        // After each started screen the hub is paused and resumed, so the next click is handled by
        // a resumed activity again.
        GameActivityTest.controllerOf(game).pause().resume();
        return intent;
    }

    @Test
    public void weeklyCardsPageInAndOpenTheirLessonOrInfoAndTheButtonsOpenTheLibrarysScreens() {
        libraryTab();
        // The first weekly request asks for page 0.
        assertEquals("0", ApiStandIn.last("GET", "/lessons/weekly").param("page"));
        assertTrue(AppRun.texts(library).contains("At the cafe"));

        card("At the cafe").performClick();
        ShadowActivity.IntentForResult lesson = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(ContentActivity_.class.getName(), lesson.intent.getComponent().getClassName());
        // The "At the cafe" card is lesson 102. Both the lesson and its details screen carry the
        // library's request code, the details screen as the parentRequestCode extra.
        assertEquals(102, lesson.intent.getIntExtra("id", 0));
        assertEquals(LibraryFragment.RESOLVE_DAILY_LESSON, lesson.requestCode);

        card("At the cafe").findViewById(R.id.dailyLessonInfo).performClick();
        Intent details = started();
        assertEquals(LessonDetailsActivity_.class.getName(), details.getComponent().getClassName());
        assertEquals(102, details.getIntExtra("lessonId", 0));
        assertEquals(LibraryFragment.RESOLVE_DAILY_LESSON, details.getIntExtra("parentRequestCode", 0));

        // Each pair holds a button's text and the activity class it must start; the button text is
        // the assertion message, so a failure names the button.
        String[][] buttons = {{"Word learner", ExpressionLearnerActivity_.class.getName()},
                {"Chatbots", ChatBotListActivity_.class.getName()}, {"Grammar guide", GrammarActivity_.class.getName()},
                {"All lessons", LessonCatalogueActivity_.class.getName()}};
        for (String[] button : buttons) {
            click(library, button[0]);
            Intent intent = started();
            assertEquals(button[0], button[1], intent.getComponent().getClassName());
            // Only the chatbot and grammar screens get the chosen level, here 1.
            if (!button[0].equals("Word learner") && !button[0].equals("All lessons")) {
                assertEquals(1, intent.getIntExtra("level", -1));
            }
        }

        RecyclerView cards = game.findViewById(R.id.weeklyLessonRecycleView);
        // Scrolling to the end of the carousel makes it ask for page 1, whose "Present simple"
        // card then appears.
        cards.scrollToPosition(cards.getAdapter().getItemCount() - 1);
        assertTrue(AppRun.runUntil(() -> find(library, "Present simple") != null, 10000));
        assertTrue(ApiStandIn.requests("GET", "/lessons/weekly").stream().anyMatch(r -> "1".equals(r.param("page"))));
        // Page 1 is the last one: at the carousel's end no loading card is left.
        cards.scrollToPosition(cards.getAdapter().getItemCount() - 1);
        AppRun.runUntilQuiet(300);
        assertNull(cards.findViewById(R.id.dailyLessonLoadingProgress));
    }

    @Test
    public void aLockedCardOffersProAndAFinishedLessonsStarsAreFetchedAgain() {
        libraryTab();
        card("Travel words").performClick();
        assertTrue(AppRun.runUntil(() -> dialog() != null, 5000));
        assertTrue(AppRun.texts(dialog()).contains("This lesson is PRO"));
        // A locked card opens only the pro dialog and starts no screen.
        assertNull(shadowOf(game).getNextStartedActivity());

        card("At the cafe").performClick();
        ShadowActivity.IntentForResult lesson = shadowOf(game).getNextStartedActivityForResult();
        // A best result of 2 for lesson 102 is recorded before the result arrives, so the
        // refetched /lessons/102/info shows "2 / 3 stars" on the card.
        ApiStandIn.accountByToken("token-anna").add("bestResults", JsonParser.parseString("{\"102\": 2}"));
        shadowOf(game).receiveResult(lesson.intent, Activity.RESULT_OK, null);
        assertTrue(AppRun.runUntil(() -> AppRun.texts(card("At the cafe")).contains("2 / 3 stars"), 5000));
        assertNotNull(ApiStandIn.last("GET", "/lessons/102/info"));
    }

    @Test
    public void aFreeUserWithALessonTimeLimitSeesTheTimeLeft() {
        ApiStandIn.accountByToken("token-anna").getAsJsonObject("user").addProperty("timeInLessonsLimit", true);
        libraryTab();
        TextView time = game.findViewById(R.id.remainingTimeUntilBlock);
        // With the limit flag set, the library shows the remaining time, here "15:00", and polls
        // until the view is both shown and filled.
        assertTrue(AppRun.runUntil(() -> time.isShown() && "15:00".equals(time.getText().toString()), 10000));
    }
}
