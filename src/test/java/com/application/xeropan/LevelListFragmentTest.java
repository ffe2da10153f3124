/*
 * Robolectric tests of the island chooser opened from the game hub. Setup opens the chooser and
 * waits for its rows. Helpers read a row's state label and tap rows with real touch events. The
 * tests check the row states, opening an available island's thematics, the dialog for a far locked
 * island, and the monster lesson that unlocks the next island. The monster helper starts the
 * player from the intent the hub issued, answers once and closes it. It then hands the player's
 * result back to the hub through the shadow, and the hub fetches the island progression again.
 */
package com.application.xeropan;

import static com.application.xeropan.ContentActivityTest.evaluation;
import static com.application.xeropan.ContentActivityTest.page;
import static com.application.xeropan.ContentActivityTest.texts;
import static com.application.xeropan.game.GameActivityTest.click;
import static com.application.xeropan.game.GameActivityTest.closeAll;
import static com.application.xeropan.game.GameActivityTest.open;
import static com.application.xeropan.game.GameActivityTest.dialog;
import static com.application.xeropan.game.GameActivityTest.find;
import static com.application.xeropan.game.GameActivityTest.hub;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.application.xeropan.game.GameActivity;
import com.application.xeropan.game.GameActivity_;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import stubs.api.ApiStandIn;

@RunWith(RobolectricTestRunner.class)
public class LevelListFragmentTest {

    private GameActivity_ game;
    private LevelListFragment list;

    @Before
    public void openLevelChooser() throws Exception {
        AppRun.api();
        game = hub(i -> { });
        // The hub's first fragment holds the "Islands" button, found by its text from that
        // fragment's root view.
        click(game.getSupportFragmentManager().getFragments().get(0).getView().getRootView(), "Islands");
        list = (LevelListFragment) game.getSupportFragmentManager().findFragmentById(R.id.levelChooserContainer);
        // Setup waits for all 13 rows, a bound second row and the island view hidden, so each test
        // starts with the chooser fully in front.
        assertTrue(AppRun.runUntil(() -> list.levelRecyclerView.getAdapter().getItemCount() == 13 && row(1) != null
                && !game.isIslandVisible(), 10000));
    }

    /**
     * Only rows currently laid out have a view holder, so this returns null for the rest; callers
     * poll until it is non-null.
     */
    private View row(int position) {
        RecyclerView.ViewHolder holder = list.levelRecyclerView.findViewHolderForAdapterPosition(position);
        return holder != null ? holder.itemView : null;
    }

    private String state(int position) {
        return ((TextView) row(position).findViewById(R.id.levelState)).getText().toString();
    }

    /** A finger's tap on the row, as the list's touch listener reads it. */
    private void tap(int position) {
        // Scrolling first makes sure the row is laid out and has a holder before its bounds are
        // read.
        list.levelRecyclerView.scrollToPosition(position);
        assertTrue(AppRun.runUntil(() -> row(position) != null, 3000));
        View row = row(position);
        // getLeft and getTop are relative to the RecyclerView that receives the events, so this
        // point is the row's centre in the list's own coordinates.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.levelRecyclerView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Both events share the same down time, and the up comes 40 ms later at the same point, so
        // the listener sees one short press.
        list.levelRecyclerView.dispatchTouchEvent(MotionEvent.obtain(down, down + 40, MotionEvent.ACTION_UP, x, y, 0));
    }

    @After
    public void close() {
        closeAll();
    }

    @Test
    public void chooserListsTheIslandsWithProgressAndOpensAnAvailableOne() {
        assertNotNull(ApiStandIn.last("GET", "/islands/progression"));
        assertEquals("", state(0));
        assertEquals("Current", state(1));
        assertEquals("Locked", state(2));
        assertTrue(AppRun.texts(list.getView()).contains(game.getString(R.string.placement_test_button_text)));

        tap(0);
        // Island 0's thematics must be fetched and "Greetings" shown while "Cafe" is absent, which
        // proves the tapped island was the one opened.
        assertTrue(AppRun.runUntil(() -> ApiStandIn.last("GET", "/islands/0/thematics") != null
                && AppRun.texts(game).contains("Greetings") && !AppRun.texts(game).contains("Cafe"), 10000));
        assertEquals(View.GONE, game.findViewById(R.id.levelChooserContainer).getVisibility());

        // Back on the chooser after browsing the lower island, the next island's monster is still in reach.
        assertTrue(AppRun.runUntil(() -> find(game.getWindow().getDecorView(), "Islands") != null, 10000));
        click(game.getWindow().getDecorView(), "Islands");
        // Waits for the chooser to slide fully back (translation 0) and the looper to go quiet, so
        // the tap lands on rows at their final positions.
        assertTrue(AppRun.runUntil(() -> game.findViewById(R.id.levelChooserContainer).getTranslationY() == 0, 10000));
        AppRun.runUntilQuiet(1000);
        tap(2);
        assertTrue(AppRun.runUntil(() -> ApiStandIn.last("GET", "/levels/2/monster-lesson") != null, 10000));
    }

    @Test
    public void aLockedIslandFurtherAwayOffersTheLevelJump() {
        tap(5);
        assertTrue(AppRun.runUntil(() -> dialog() != null && find(dialog(), "This island is still locked") != null, 5000));
        // A tap on a far locked island fetches no monster lesson; only the dialog appears.
        assertNull(ApiStandIn.last("GET", "/levels/5/monster-lesson"));
        click(dialog(), "Back to my island");
        assertTrue(AppRun.runUntil(() -> game.findViewById(R.id.levelChooserContainer).getVisibility() == View.GONE, 5000));
    }

    /** Taps the next island and plays its monster lesson with this answer; the player's result goes back to the hub. */
    private void monster(String answer, String result) {
        tap(2);
        // A one-element array lets the polling lambda keep the started intent it finds.
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        assertTrue(AppRun.runUntil(() -> ApiStandIn.last("GET", "/levels/2/monster-lesson") != null
                && (started[0] = shadowOf(game).getNextStartedActivityForResult()) != null
                && started[0].intent.getComponent().getClassName().equals(ContentActivity_.class.getName()), 10000));
        // This request code is how the hub knows the result comes from a level-up monster lesson.
        assertEquals(GameActivity.LEVELUP_MONSTER, started[0].requestCode);
        ContentActivity_ player = open(ContentActivity_.class, started[0].intent);
        assertTrue(AppRun.runUntil(() -> page(player) != null && texts(page(player)).contains("Check"), 20000));
        ContentActivityTest.answer(player, answer);
        evaluation(player, result);
        player.onBackPressed();
        assertTrue(AppRun.runUntil(player::isFinishing, 5000));
        // Clearing the log here means the next wait can only be met by a progression fetch made
        // after the result arrives.
        ApiStandIn.clearRequests();
        // Delivers the player's result code and intent to the hub as if the system had returned
        // them.
        shadowOf(game).receiveResult(started[0].intent, shadowOf(player).getResultCode(), shadowOf(player).getResultIntent());
        assertTrue(AppRun.runUntil(() -> ApiStandIn.last("GET", "/islands/progression") != null, 10000));
        AppRun.runUntilQuiet(1000);
    }

    @Test
    public void theNextLockedIslandsMonsterLessonOpensItOnlyWhenBeaten() {
        // A wrong answer leaves island 2 locked. The right one, "am", unlocks its row and lets a
        // tap fetch island 2's thematics.
        monster("be", "0 of 1 answers right");
        assertEquals("Locked", state(2));

        // The monster is beaten: the server moves the user on to island 2, whose thematics open.
        monster("am", "1 of 1 answers right");
        assertTrue(AppRun.runUntil(() -> row(2) != null && !state(2).equals("Locked"), 10000));
        tap(2);
        assertTrue(AppRun.runUntil(() -> ApiStandIn.last("GET", "/islands/2/thematics") != null && AppRun.texts(game).contains("Family"), 10000));
    }
}
