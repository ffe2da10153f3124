package com.application.xeropan;

import static com.application.xeropan.game.GameActivityTest.dialog;
import static com.application.xeropan.game.GameActivityTest.find;
import static com.application.xeropan.game.GameActivityTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import stubs.api.ApiStandIn;

@RunWith(RobolectricTestRunner.class)
public class GrammarActivityTest {

    private GrammarActivity_ grammar;

    @Before
    public void api() throws Exception {
        AppRun.api();
        signIn();
    }

    /** The grammar guide as the library opens it for the current island's level, once that level is in. */
    private void open(int level, String shown) {
        grammar = Robolectric.buildActivity(GrammarActivity_.class,
                GrammarActivity_.intent(RuntimeEnvironment.getApplication()).level(level).get()).setup().get();
        // A frame is run on each poll so the pager's current page lays out its rows; the test
        // fails after 10000 ms.
        assertTrue(AppRun.runUntil(() -> {
            AppRun.frame(grammar);
            return find(grammar.findViewById(R.id.viewPager), shown) != null;
        }, 10000));
    }

    /** The row of the lesson with this name in the list under root. */
    private static View row(View root, String name) {
        // The name must be on screen: if find returns null, the climb below cannot start.
        View view = find(root, name);
        // The loop stops at the direct child of the nearest RecyclerView, which is the row.
        while (!(view.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    @Test
    public void thirteenLevelTabsSearchAndALessonOpensItsPlayerOrItsInfo() {
        open(1, "Present simple");
        ViewPager pager = grammar.findViewById(R.id.viewPager);
        assertEquals(13, pager.getAdapter().getCount());
        // Opening at level 1 selects pager index 1.
        assertEquals(1, pager.getCurrentItem());
        ViewGroup tabs = (ViewGroup) ((ViewGroup) grammar.findViewById(R.id.smartTabLayout)).getChildAt(0);
        assertEquals(13, tabs.getChildCount());
        // Both the grammar list and the level's lessons must have been fetched.
        assertTrue(ApiStandIn.last("GET", "/grammars") != null && ApiStandIn.last("GET", "/grammars/levels/1") != null);

        row(pager, "Present simple").performClick();
        // Tapping the row starts the player for a result with lesson id 201. The info icon instead
        // starts the details screen as a plain start.
        ShadowActivity.IntentForResult lesson = shadowOf(grammar).getNextStartedActivityForResult();
        assertEquals(ContentActivity_.class.getName(), lesson.intent.getComponent().getClassName());
        assertEquals(201, lesson.intent.getIntExtra("id", 0));
        row(pager, "Present simple").findViewById(R.id.lessonInfo).performClick();
        Intent info = shadowOf(grammar).getNextStartedActivity();
        assertEquals(LessonDetailsActivity_.class.getName(), info.getComponent().getClassName());
        assertEquals(201, info.getIntExtra("lessonId", 0));

        grammar.findViewById(R.id.titleBarSearchIcon).performClick();
        ((EditText) grammar.findViewById(R.id.titleBarSearchField)).setText("past");
        View results = grammar.findViewById(R.id.searchResultContainer);
        assertTrue(AppRun.runUntil(() -> results.isShown() && find(results, "Past simple") != null, 10000));
        // The search for "past" posts the matching grammar ids [202] and shows only that lesson.
        assertEquals(JsonParser.parseString("{\"grammarIds\":[202]}"), ApiStandIn.last("POST", "/grammars/lessons").json());
        assertNull(find(results, "Present simple"));
    }

    @Test
    public void aLockedGrammarLessonOffersProAndASearchWithoutMatchesSaysSo() {
        open(2, "Past simple");
        row(grammar.findViewById(R.id.viewPager), "Past simple").performClick();
        // A locked lesson shows the PRO dialog and starts nothing.
        assertTrue(AppRun.runUntil(() -> dialog() != null && AppRun.texts(dialog()).contains("This grammar lesson is PRO"), 10000));
        assertNull(shadowOf(grammar).getNextStartedActivity());

        grammar.findViewById(R.id.titleBarSearchIcon).performClick();
        ((EditText) grammar.findViewById(R.id.titleBarSearchField)).setText("future");
        assertTrue(AppRun.runUntil(() -> grammar.findViewById(R.id.searchEmptyView).isShown(), 5000));
        // A search with no matches shows the empty view without any lessons request.
        assertNull(ApiStandIn.last("POST", "/grammars/lessons"));
    }
}
