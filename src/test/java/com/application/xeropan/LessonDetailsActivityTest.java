/*
 * Robolectric tests of the lesson details screen. They cover the info shown for a lesson, starting
 * it, the PRO offer for a locked lesson, and the chatbot flow that needs a word lesson first.
 * details opens the Cafe list, waits for the named lesson, taps that row's info icon and opens the
 * details screen from the intent that was started for a result. started polls for the next lesson
 * the screen starts, and close runs closeAll after each test to close the opened activities.
 */
package com.application.xeropan;

import static com.application.xeropan.game.GameActivityTest.click;
import static com.application.xeropan.game.GameActivityTest.closeAll;
import static com.application.xeropan.game.GameActivityTest.dialog;
import static com.application.xeropan.game.GameActivityTest.open;
import static com.application.xeropan.game.GameActivityTest.find;
import static com.application.xeropan.game.GameActivityTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.application.xeropan.chat.ChatBotActivity_;
import com.application.xeropan.fragments.UxShopFragment;
import com.application.xeropan.models.dto.LessonDTO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import stubs.api.ApiStandIn;

@RunWith(RobolectricTestRunner.class)
public class LessonDetailsActivityTest {

    @Before
    public void api() throws Exception {
        AppRun.api();
        signIn();
    }

    /** The details screen as the Cafe thematic's lesson list opens it from a lesson's info button. */
    private LessonDetailsActivity_ details(String lesson) {
        LessonListActivity_ list = open(LessonListActivity_.class,
                LessonListActivity_.intent(RuntimeEnvironment.getApplication()).id(11).illustrationName("thematic_cafe").get());
        // The test fails if the row is not shown within 10000 ms.
        assertTrue(AppRun.runUntil(() -> find(list.lessonListRecyclerView, lesson) != null, 10000));
        View row = find(list.lessonListRecyclerView, lesson);
        // The climb runs from the text view up to the direct child of the list, which is the whole
        // row.
        while (row.getParent() != list.lessonListRecyclerView) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.lessonInfo).performClick();
        // The next plain start is taken off the queue first, so the record read next is the one
        // started for a result.
        shadowOf(list).getNextStartedActivity();
        ShadowActivity.IntentForResult opened = shadowOf(list).getNextStartedActivityForResult();
        Intent intent = opened.intent;
        assertEquals(LessonDetailsActivity_.class.getName(), intent.getComponent().getClassName());
        // The details screen is opened with RESOLVE_LESSON as its request code.
        assertEquals(LessonListActivity.RESOLVE_LESSON, opened.requestCode);
        return open(LessonDetailsActivity_.class, intent);
    }

    /** The next lesson the details screen starts (for its result). */
    private static ShadowActivity.IntentForResult started(LessonDetailsActivity_ details) {
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // A one-element array carries the start out of the polling lambda; the wait fails after
        // 10000 ms.
        assertTrue(AppRun.runUntil(() -> (started[0] = shadowOf(details).getNextStartedActivityForResult()) != null, 10000));
        return started[0];
    }

    @After
    public void close() {
        closeAll();
    }

    @Test
    public void detailsShowTheLessonsInfoAndStartStartsIt() {
        LessonDetailsActivity_ details = details("At the cafe");
        // The word list is loaded separately, so the test waits for one of its words before
        // checking the rest.
        assertTrue(AppRun.runUntil(() -> find(details.getWindow().getDecorView(), "a cup of coffee") != null, 10000));
        assertNotNull(ApiStandIn.last("GET", "/lessons/102/info"));
        for (String text : new String[]{"At the cafe", "LESSON", "Best result: 0 / 3 stars", "Skills: Vocabulary, Reading",
                "Words in this lesson", "egy csésze kávé", "the bill", "Start lesson"}) {
            assertNotNull(text, find(details.getWindow().getDecorView(), text));
        }

        click(details.getWindow().getDecorView(), "Start lesson");
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // Once a start has been caught, started[0] short-circuits, so a later poll does not pop
        // the queue again while the test still waits for the GET of lesson 102.
        assertTrue(AppRun.runUntil(() -> (started[0] != null || (started[0] = shadowOf(details).getNextStartedActivityForResult()) != null)
                && ApiStandIn.last("GET", "/lessons/102") != null, 10000));
        assertEquals(ContentActivity_.class.getName(), started[0].intent.getComponent().getClassName());
        assertEquals(102, started[0].intent.getIntExtra("id", 0));
        assertEquals(LessonDetailsActivity.RESOLVE_LESSON, started[0].requestCode);
    }

    @Test
    public void aLockedLessonsDetailsOfferProInsteadOfStarting() {
        LessonDetailsActivity_ details = details("Travel words");
        assertTrue(AppRun.runUntil(() -> ApiStandIn.last("GET", "/lessons/103/info") != null, 10000));
        assertTrue(AppRun.texts(details).contains("This lesson is part of PRO."));
        click(details.getWindow().getDecorView(), "Unlock with PRO");
        // Unlock adds the shop fragment rather than starting anything.
        assertTrue(AppRun.runUntil(() -> details.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof UxShopFragment), 5000));
        // The locked lesson 103 is never fetched.
        assertNull(ApiStandIn.last("GET", "/lessons/103"));
        assertNull(shadowOf(details).getNextStartedActivity());
    }

    @Test
    public void aChatbotsDetailsOfferItsWordLessonFirstAndAfterItStartTheChat() {
        ChatBotListActivity_ chatbots = open(ChatBotListActivity_.class,
                ChatBotListActivity_.intent(RuntimeEnvironment.getApplication()).level(1).get());
        assertTrue(AppRun.runUntil(() -> ChatBotListActivityTest.row(chatbots, 1, 0) != null, 20000));
        ChatBotListActivityTest.row(chatbots, 1, 0).findViewById(R.id.lessonInfo).performClick();
        // The next plain start is discarded for the same reason as in details, before the record
        // for the result is read.
        shadowOf(chatbots).getNextStartedActivity();
        LessonDetailsActivity_ details = open(LessonDetailsActivity_.class, shadowOf(chatbots).getNextStartedActivityForResult().intent);

        click(details.getWindow().getDecorView(), "Start lesson");
        // The first Start offers the word lesson instead of the chat.
        assertTrue(AppRun.runUntil(() -> dialog() != null && find(dialog(), "Learn the words first") != null, 5000));
        click(dialog(), "Start the word learner lesson");
        ShadowActivity.IntentForResult words = started(details);
        assertEquals(311, words.intent.getIntExtra("id", 0));

        // Back from the solved word lesson, start now opens the chat itself.
        shadowOf(details).receiveResult(words.intent, Activity.RESULT_OK, null);
        click(details.getWindow().getDecorView(), "Start lesson");
        ShadowActivity.IntentForResult chat = started(details);
        assertEquals(ChatBotActivity_.class.getName(), chat.intent.getComponent().getClassName());
        // The chat receives the chatbot lesson 301 as a serializable extra, not as an id.
        assertEquals(301, ((LessonDTO) chat.intent.getSerializableExtra("lesson")).getId());
    }
}
