/*
 * Robolectric tests of the thematic lesson list and the lesson catalogue. They check that each
 * screen fetches its data, lists the lessons and starts the player for a lesson. A locked lesson
 * must show the PRO shop instead, unless a PRO user is signed in. cafe opens thematic 11 and waits
 * until its locked lesson "Travel words" is listed. close runs closeAll after each test.
 */
package com.application.xeropan;

import static com.application.xeropan.game.GameActivityTest.click;
import static com.application.xeropan.game.GameActivityTest.closeAll;
import static com.application.xeropan.game.GameActivityTest.dialog;
import static com.application.xeropan.game.GameActivityTest.find;
import static com.application.xeropan.game.GameActivityTest.open;
import static com.application.xeropan.game.GameActivityTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.application.xeropan.fragments.UxShopFragment;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import stubs.api.ApiStandIn;

@RunWith(RobolectricTestRunner.class)
public class LessonListActivityTest {

    @Before
    public void api() throws Exception {
        AppRun.api();
        signIn();
    }

    /** The lesson list as the island's Cafe thematic opens it. */
    private LessonListActivity_ cafe() {
        LessonListActivity_ list = open(LessonListActivity_.class,
                LessonListActivity_.intent(RuntimeEnvironment.getApplication()).id(11).illustrationName("thematic_cafe").get());
        // "Travel words" is awaited because every test that uses this list either taps it or
        // expects the list to be loaded.
        assertTrue(AppRun.runUntil(() -> AppRun.texts(list).contains("Travel words"), 10000));
        return list;
    }

    @After
    public void close() {
        closeAll();
    }

    @Test
    public void thematicListsItsLessonsAndALessonOpensTheLessonPlayer() {
        LessonListActivity_ list = cafe();
        assertNotNull(ApiStandIn.last("GET", "/thematics/11"));
        List<String> texts = AppRun.texts(list);
        assertTrue(texts.toString(), texts.contains("Cafe") && texts.contains("At the cafe"));

        click(list.lessonListRecyclerView, "At the cafe");
        ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(ContentActivity_.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(102, started.intent.getIntExtra("id", 0));
        // The thematic id goes along with the lesson id, with -1 as the default so that its
        // absence would fail the assertion.
        assertEquals(11, started.intent.getIntExtra(ContentActivity_.THEMATIC_ID_EXTRA, -1));
        assertEquals(LessonListActivity.RESOLVE_LESSON, started.requestCode);

        // Back from the lesson, the list is fetched again (stars may have changed).
        ApiStandIn.clearRequests();
        shadowOf(list).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertTrue(AppRun.runUntil(() -> ApiStandIn.last("GET", "/thematics/11") != null, 5000));
    }

    @Test
    public void aLockedLessonShowsTheProUpsellInsteadOfStarting() {
        LessonListActivity_ list = cafe();
        click(list.lessonListRecyclerView, "Travel words");
        // The shop fragment is awaited before anything else, and nothing may have been started.
        assertTrue(AppRun.runUntil(() -> list.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof UxShopFragment), 5000));
        assertNull(shadowOf(list).getNextStartedActivity());

        // "Not now" leaves the list in view; "Get PRO" slides the shop in, and back closes the shop, not the list.
        assertTrue(AppRun.runUntil(() -> dialog() != null && find(dialog(), "Not now") != null, 5000));
        click(dialog(), "Not now");
        // "Not now" closes the dialog without opening the full shop view.
        assertFalse(AppRun.texts(list).contains("Learn without limits with PRO"));
        click(list.lessonListRecyclerView, "Travel words");
        assertTrue(AppRun.runUntil(() -> dialog() != null && find(dialog(), "Get PRO") != null, 5000));
        click(dialog(), "Get PRO");
        assertTrue(AppRun.runUntil(() -> AppRun.texts(list).contains("Learn without limits with PRO"), 5000));
        // Back closes the shop view but leaves the list open, as the final assertion checks.
        list.onBackPressed();
        assertTrue(AppRun.runUntil(() -> !AppRun.texts(list).contains("Learn without limits with PRO"), 5000));
        assertFalse(list.isFinishing());
    }

    @Test
    public void aProUserStartsAProLesson() {
        // This token's user is PRO, so the same tap starts lesson 103 right away.
        AppRun.signIn("token-cili");
        LessonListActivity_ list = cafe();
        click(list.lessonListRecyclerView, "Travel words");
        ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
        assertNotNull(started);
        assertEquals(103, started.intent.getIntExtra("id", 0));
    }

    @Test
    public void catalogueListsTheLessonsBySectionAndOpensOne() {
        LessonCatalogueActivity_ catalogue = open(LessonCatalogueActivity_.class,
                LessonCatalogueActivity_.intent(RuntimeEnvironment.getApplication()).get());
        assertTrue(AppRun.runUntil(() -> AppRun.texts(catalogue).contains("At the cafe"), 10000));
        // The catalogue loads its sections from its own endpoint, and a tap starts the player with
        // the same lesson id 102 as the thematic list does.
        assertNotNull(ApiStandIn.last("GET", "/catalogue"));
        assertTrue(AppRun.texts(catalogue).toString(), AppRun.texts(catalogue).contains("Cafe"));
        click(catalogue.catalogueRecyclerView, "At the cafe");
        ShadowActivity.IntentForResult started = shadowOf(catalogue).getNextStartedActivityForResult();
        assertEquals(ContentActivity_.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(102, started.intent.getIntExtra("id", 0));
    }
}
