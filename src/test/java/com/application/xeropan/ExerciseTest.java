package com.application.xeropan;

import static com.application.xeropan.ContentActivityTest.answer;
import static com.application.xeropan.ContentActivityTest.click;
import static com.application.xeropan.ContentActivityTest.evaluation;
import static com.application.xeropan.ContentActivityTest.page;
import static com.application.xeropan.ContentActivityTest.pick;
import static com.application.xeropan.ContentActivityTest.sentResults;
import static com.application.xeropan.ContentActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;

import com.application.xeropan.models.dto.LessonDTO;
import com.google.gson.Gson;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The checking rule of each exercise type, in a lesson passed to the player (as the level chooser does). */
@RunWith(RobolectricTestRunner.class)
public class ExerciseTest {

    @Before
    public void api() throws Exception {
        AppRun.api();
        ContentActivityTest.signIn(false, false);
    }

    /** Lesson 102 holding only these tests, each {type, id, solution, answers...}. */
    static ContentActivity_ lesson(String... tests) {
        // The JSON starts with the header of lesson 102 and an open tests array that the loop
        // fills.
        StringBuilder json = new StringBuilder("{\"id\":102,\"name\":\"Rules\",\"lessonType\":\"LESSON\",\"tests\":[");
        for (String test : tests) {
            // The split is on a literal pipe, since split takes a regex. For example,
            // "3|1|am|am|is|are" gives type 3, id 1, solution "am" and answers [am, is, are],
            // while "14|1|goes" gives an empty answers array.
            String[] t = test.split("\\|");
            // A comma goes in only when the last character is not the opening bracket, so there is
            // one before every test but the first. Type and id go in as bare JSON numbers and the
            // solution goes in raw between quotes, while only the answers are escaped through
            // Gson.
            json.append(json.charAt(json.length() - 1) == '[' ? "" : ",").append("{\"testType\":").append(t[0]).append(",\"id\":").append(t[1])
                    .append(",\"title\":\"Exercise\",\"solution\":\"").append(t[2]).append("\",\"answers\":").append(new Gson().toJson(Arrays.copyOfRange(t, 3, t.length))).append("}");
        }
        // The array and the object are closed here, so a call with no specs still parses, as a
        // lesson with no tests.
        LessonDTO lesson = new Gson().fromJson(json + "]}", LessonDTO.class);
        Intent intent = ContentActivity_.intent(RuntimeEnvironment.getApplication()).lesson(lesson).startFromContentStart(false).get();
        ContentActivity_ player = Robolectric.buildActivity(ContentActivity_.class, intent).setup().get();
        // The test fails unless, within 20000 ms, a page exists and shows "Check", which every
        // test assumes as its starting point.
        assertTrue(AppRun.runUntil(() -> page(player) != null && texts(page(player)).contains("Check"), 20000));
        return player;
    }

    /** The texts of the page's correction (popup or in-exercise view). */
    static List<String> correction(ContentActivity_ player, int id) {
        return texts(page(player).findViewById(id));
    }

    @Test
    public void choiceIsRightOnlyWithTheSolutionPickedAndASkipCountsAsWrong() {
        ContentActivity_ player = lesson("3|1|am|am|is|are", "3|2|am|am|is|are", "3|3|am|am|is|are");
        // With nothing picked, Check must leave the page where it is, as the next assertion shows.
        click(player, R.id.checkerMainButton);
        assertTrue(texts(page(player)).contains("Check"));
        pick(player, "is");
        click(player, R.id.checkerMainButton);
        // A wrong pick yields the wrong-answer heading followed by the solution, in exactly that
        // order.
        assertEquals(Arrays.asList(player.getString(R.string.test_correction_popup_view_wrong_answer), "am"), correction(player, R.id.correctionView));
        // After the check, the answer buttons are locked; only the first child is tested.
        assertTrue(!((ViewGroup) page(player).findViewById(R.id.answerGroup)).getChildAt(0).isEnabled());
        page(player).findViewById(R.id.correctionView).performClick();
        // Tapping the correction dismisses it, which the test takes to mean that its texts become
        // empty within 3000 ms.
        assertTrue(AppRun.runUntil(() -> correction(player, R.id.correctionView).isEmpty(), 3000));
        click(player, R.id.checkerMainButton);
        click(player, R.id.checkerMainButton);
        answer(player, "am");
        click(player, R.id.checkerSkipButton);

        // The three outcomes are wrong, right and skipped. Only one counts, so the skip is scored
        // as wrong as well.
        evaluation(player, "1 of 3 answers right");
        assertEquals(Arrays.asList(false, true, false), sentResults("/lessons/102/evaluate"));
    }

    @Test
    public void writtenAnswerMatchesTheSolutionIgnoringCaseSpacesAndAFullStop() {
        ContentActivity_ player = lesson("14|1|goes", "14|2|goes");
        // Upper case, leading and trailing spaces and a final full stop are all accepted against
        // the solution "goes".
        answer(player, "  GOES. ");
        click(player, R.id.checkerMainButton);
        assertTrue(texts(page(player)).contains("Check"));
        pick(player, "go");
        click(player, R.id.checkerMainButton);
        // The correction for the wrong "go" includes the solution text.
        assertTrue(correction(player, R.id.correctionView).contains("goes"));
        click(player, R.id.checkerMainButton);
        click(player, R.id.checkerMainButton);

        evaluation(player, "1 of 2 answers right");
        assertEquals(Arrays.asList(true, false), sentResults("/lessons/102/evaluate"));
    }

    /** Every word must be placed; the order is shown corrected, but the result always counts as right. */
    @Test
    public void wordOrderNeedsEveryWordAndShowsTheRightOrderButCountsAsRight() {
        ContentActivity_ player = lesson("12|1|I live in London|I|live|in|London", "12|2|I live in London|I|live|in|London");
        // The pool starts with the four answer words; a picked word leaves it and returns when the
        // sentence is tapped.
        ViewGroup pool = page(player).findViewById(R.id.wordPool);
        pick(player, "London");
        assertEquals(3, pool.getChildCount());
        page(player).findViewById(R.id.sentence).performClick();
        assertEquals(4, pool.getChildCount());
        // Three of four words are placed, so Check must not proceed.
        pick(player, "London", "in", "live");
        click(player, R.id.checkerMainButton);
        assertTrue(texts(page(player)).contains("Check"));
        // Adding "I" completes the sentence as "London in live I", which is in the wrong order, so
        // the correction shows the right order.
        pick(player, "I");
        click(player, R.id.checkerMainButton);
        assertEquals(Arrays.asList(player.getString(R.string.test_correction_popup_view_wrong_answer), "I live in London"),
                correction(player, R.id.testCorrectionView));
        click(player, R.id.checkerMainButton);
        click(player, R.id.checkerMainButton);
        pick(player, "I", "live", "in", "London");
        click(player, R.id.checkerMainButton);
        // The right-answer heading is one of the entries of a string array, so the test accepts
        // any of them.
        assertTrue(Arrays.asList(player.getResources().getStringArray(R.array.test_correction_popup_view_right_answers))
                .contains(correction(player, R.id.testCorrectionView).get(0)));
        click(player, R.id.checkerMainButton);

        // Both exercises count as right, even though the first was placed in the wrong order.
        evaluation(player, "2 of 2 answers right");
        assertEquals(Arrays.asList(true, true), sentResults("/lessons/102/evaluate"));
    }
}
