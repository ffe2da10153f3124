package com.application.xeropan;

import static com.application.xeropan.game.GameActivityTest.click;
import static com.application.xeropan.game.GameActivityTest.dialog;
import static com.application.xeropan.game.GameActivityTest.find;
import static com.application.xeropan.game.GameActivityTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.application.xeropan.fragments.ExpressionLearnerDetailsFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import stubs.api.ApiStandIn;
import stubs.api.Recorded;

@RunWith(RobolectricTestRunner.class)
public class ExpressionLearnerActivityTest {

    /**
     * The controller is kept so a test can drive the lifecycle, as the passive-practice test does
     * with pause and resume.
     */
    private ActivityController<ExpressionLearnerActivity_> controller;
    private ExpressionLearnerActivity_ learner;

    @Before
    public void api() throws Exception {
        AppRun.api();
        signIn();
    }

    /** The word learner as the library's button opens it, once the counters are in. */
    private void open() {
        controller = Robolectric.buildActivity(ExpressionLearnerActivity_.class,
                ExpressionLearnerActivity_.intent(RuntimeEnvironment.getApplication()).get()).setup();
        learner = controller.get();
        assertTrue(AppRun.runUntil(() -> AppRun.texts(learner).contains("4 expressions"), 10000));
    }

    /** A finger's tap on the category tile showing this name. */
    private void tapCategory(String name) {
        RecyclerView grid = learner.findViewById(R.id.categoryRecyclerView);
        // tapItem acts on the tile that holds the text, as a finger would, rather than calling
        // performClick on it.
        AppRun.tapItem(grid, find(grid, name));
    }

    private View lists() {
        return learner.findViewById(R.id.expressionLearnerContainer);
    }

    /** The star on this expression's row, once the list is laid out. */
    private ImageView star(String expression) {
        // A frame is run first so the list rows exist before the text is looked up.
        AppRun.frame(learner);
        // The row is taken as the grandparent of the view that shows the text, so this depends on
        // the row layout's nesting depth. The star is looked up afresh on each call, which still
        // works if the list rebinds its rows.
        return ((View) find(lists(), expression).getParent().getParent()).findViewById(R.id.favouriteStar);
    }

    @Test
    public void theLearnerShowsTheCountersFavouritesAndCategoriesAndItsInfoOpensTheOverlay() {
        open();
        // The first request the learner records must be the category fetch.
        assertEquals("GET /expressions/categories", ApiStandIn.requests().get(0).method() + " " + ApiStandIn.requests().get(0).path());
        List<String> texts = AppRun.texts(learner);
        for (String text : new String[]{"Word learner", "4 expressions", "Passive", "Active", "Favourites", "0 / 1", "Categories"}) {
            assertTrue(text + " in " + texts, texts.contains(text));
        }
        assertEquals("1", ((TextView) learner.findViewById(R.id.passiveExpressionCounter)).getText().toString());
        assertEquals("1", ((TextView) learner.findViewById(R.id.activeExpressionCounter)).getText().toString());
        RecyclerView grid = learner.findViewById(R.id.categoryRecyclerView);
        assertEquals(2, grid.getAdapter().getItemCount());

        learner.findViewById(R.id.titleBarInfoIcon).performClick();
        // The info icon starts OverlayActivity for a result, with message code 2 and INFO_DIALOG
        // as the request code.
        ShadowActivity.IntentForResult info = shadowOf(learner).getNextStartedActivityForResult();
        assertEquals(OverlayActivity_.class.getName(), info.intent.getComponent().getClassName());
        assertEquals(2, info.intent.getIntExtra("messageCode", 0));
        assertEquals(ExpressionLearnerActivity.INFO_DIALOG, info.requestCode);
    }

    @Test
    @Config(qualifiers = "h540dp")
    public void aCategorysListsHaveCountedTabsPageInAndPractiseTheSelectedTab() {
        // The user of this token replaces the default sign-in for this test only.
        AppRun.signIn("token-bela");
        // Two more categories before Cafe: it is on the grid's second row, lower than this short screen.
        JsonArray categories = ApiStandIn.data().getAsJsonArray("expressionCategories");
        // Category 1 is copied twice under ids 73 and 74, so that the grid grows to four tiles.
        for (int id = 73; id <= 74; id++) {
            JsonObject more = categories.get(1).getAsJsonObject().deepCopy();
            more.addProperty("id", id);
            more.addProperty("name", "Topic " + id);
            categories.add(more);
        }
        // Moving the first category to the end gives the order [second, Topic 73, Topic 74,
        // first]. That puts Cafe fourth, off this short screen, so the tap must reach a tile that
        // was scrolled in.
        categories.add(categories.remove(0));
        open();
        tapCategory("Cafe");
        // A frame is run on each poll so the details lists lay out their rows.
        assertTrue(AppRun.runUntil(() -> {
            AppRun.frame(learner);
            return find(lists(), "the bill") != null;
        }, 10000));
        List<String> texts = AppRun.texts(lists());
        assertEquals("Cafe", ((TextView) learner.findViewById(R.id.titleBarTitle)).getText().toString());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("3", "New", "0", "Passive", "Active", "Hello", "a cup of coffee")));
        Recorded first = ApiStandIn.requests("GET", "/expressions").get(0);
        // The first page request carries the category filter and no page parameter; the last one
        // asks for page 1, which shows that a further page was loaded.
        assertEquals(Arrays.asList("category", "unknown", "71", null), Arrays.asList(first.param("type"), first.param("group"),
                first.param("categoryId"), first.param("page")));
        assertEquals("1", ApiStandIn.last("GET", "/expressions").param("page"));

        click(lists(), "Practise new expressions");
        // A one-element array lets the lambda hand the started intent out of the wait.
        Intent[] lesson = new Intent[1];
        assertTrue(AppRun.runUntil(() -> (lesson[0] = shadowOf(learner).getNextStartedActivity()) != null, 10000));
        Recorded test = ApiStandIn.last("GET", "/expressions/test");
        // The practice test is fetched with the same type, group and category filters as the list.
        assertEquals(Arrays.asList("category", "unknown", "71"), Arrays.asList(test.param("type"), test.param("group"), test.param("categoryId")));
        assertEquals(ContentActivity_.class.getName(), lesson[0].getComponent().getClassName());
        assertTrue(lesson[0].getBooleanExtra("unknownExpressionExercise", false));

        // The star starts off; three taps must show on, off, on, and each state is awaited before
        // the next tap.
        assertEquals(R.drawable.expression_favourite_off, shadowOf(star("Hello").getDrawable()).getCreatedFromResId());
        for (int drawable : new int[]{R.drawable.expression_favourite_on, R.drawable.expression_favourite_off, R.drawable.expression_favourite_on}) {
            star("Hello").performClick();
            assertTrue(AppRun.runUntil(() -> shadowOf(star("Hello").getDrawable()).getCreatedFromResId() == drawable, 10000));
        }
        // All three taps post to the same favourite endpoint, whichever way they toggle.
        assertEquals(3, ApiStandIn.requests("POST", "/expressions/501/favourite").size());
        learner.onBackPressed();
        // Back leaves the category and returns to the overview, whose favourites counter reads "0
        // / 1" again.
        assertTrue(AppRun.runUntil(() -> AppRun.texts(learner).contains("0 / 1"), 10000));
    }

    @Test
    public void aLockedCategoryAndFavouritesOfferProToAFreeUser() {
        open();
        tapCategory("Travel");
        // A locked category shows the PRO dialog and does not add the details fragment.
        assertTrue(AppRun.runUntil(() -> dialog() != null && AppRun.texts(dialog()).contains("This word category is PRO"), 10000));
        assertTrue(learner.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof ExpressionLearnerDetailsFragment));
        click(dialog(), "Not now");
        click(learner.getWindow().getDecorView(), "Favourites");
        assertTrue(AppRun.runUntil(() -> dialog() != null && AppRun.texts(dialog()).contains("Favourite words are PRO"), 10000));
        // No expression list was fetched for either locked entry.
        assertNull(ApiStandIn.last("GET", "/expressions"));
    }

    @Test
    public void practisingAllPassiveWordsStartsTheirTestOrSaysThereAreNone() {
        open();
        click(learner.getWindow().getDecorView(), "Practise passive expressions");
        ShadowActivity.IntentForResult[] lesson = new ShadowActivity.IntentForResult[1];
        assertTrue(AppRun.runUntil(() -> (lesson[0] = shadowOf(learner).getNextStartedActivityForResult()) != null, 10000));
        Recorded test = ApiStandIn.last("GET", "/expressions/test");
        // Practising all passive words asks for the test with type "all" and group "passive", and
        // starts the player for a result.
        assertEquals(Arrays.asList("all", "passive"), Arrays.asList(test.param("type"), test.param("group")));
        assertEquals(ContentActivity_.class.getName(), lesson[0].intent.getComponent().getClassName());
        assertEquals(ExpressionLearnerActivity.RESOLVE_LESSON, lesson[0].requestCode);
        // Both answers right: the passive word becomes active, which the learner counts on its return.
        ContentActivity_ player = Robolectric.buildActivity(ContentActivity_.class, lesson[0].intent).setup().get();
        assertTrue(AppRun.runUntil(() -> ContentActivityTest.page(player) != null && AppRun.texts(player).contains("Check"), 20000));
        ContentActivityTest.answer(player, "cup");
        ContentActivityTest.answer(player, "coffee");
        ContentActivityTest.evaluation(player, "2 of 2 answers right");
        // Pausing and resuming the learner makes it load its counters again: 1 passive and 1
        // active become 0 and 2.
        controller.pause().resume();
        assertTrue(AppRun.runUntil(() -> "2".equals(((TextView) learner.findViewById(R.id.activeExpressionCounter)).getText().toString()), 10000));
        assertEquals("0", ((TextView) learner.findViewById(R.id.passiveExpressionCounter)).getText().toString());

        shadowOf(learner).getNextStartedActivity();
        // The request log is cleared so the assertNull below sees only the requests of the second
        // user.
        ApiStandIn.clearRequests();
        // With this token's data, there is nothing passive to practise, so the learner must refuse
        // the practice before fetching or starting anything.
        AppRun.signIn("token-bela");
        open();
        click(learner.getWindow().getDecorView(), "Practise passive expressions");
        assertTrue(AppRun.runUntil(() -> dialog() != null && AppRun.texts(dialog()).contains("Not enough expressions"), 10000));
        assertNull(ApiStandIn.last("GET", "/expressions/test"));
        assertNull(shadowOf(learner).getNextStartedActivity());
    }
}
