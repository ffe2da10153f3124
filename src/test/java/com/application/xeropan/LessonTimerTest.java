package com.application.xeropan;

import static com.application.xeropan.ContentActivityTest.play;
import static com.application.xeropan.ContentActivityTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.application.xeropan.models.enums.LessonType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.api.ApiStandIn;

/** The free tier's lesson time in the player. */
@RunWith(RobolectricTestRunner.class)
public class LessonTimerTest {

    @Before
    public void api() throws Exception {
        AppRun.api();
        // Three free seconds keep the run short: the first wait is for "00:02", one second in, and
        // the second is for the shop once the count reaches "00:00".
        ApiStandIn.data().getAsJsonObject("timer").addProperty("freeSeconds", 3);
    }

    @Test
    public void freeUsersLessonTimeRunsOutIntoTheUpsell() {
        signIn(false, true);
        ContentActivity_ player = play(103, LessonType.LESSON);
        TextView timer = player.findViewById(R.id.remainingTimeUntilBlockInTest);
        assertTrue(AppRun.runUntil(() -> "00:02".equals(timer.getText().toString()), 10000));
        assertEquals(View.VISIBLE, timer.getVisibility());

        assertTrue(AppRun.runUntil(player::shopIsOnScreen, 20000));
        assertEquals("00:00", timer.getText().toString());
        assertEquals(0, ApiStandIn.accountByToken("token-anna").get("timeLeft").getAsInt());

        // The next lesson, opened with no time left, goes to the upsell at once.
        ContentActivity_ next = play(102, LessonType.LESSON);
        assertTrue(AppRun.runUntil(next::shopIsOnScreen, 10000));
    }

    @Test
    public void proUserHasNoLessonTimer() {
        signIn(true, true);
        ContentActivity_ player = play(103, LessonType.LESSON);
        // The condition never holds, so the app runs for the full five seconds. That is longer
        // than the three free seconds, so a started timer would already have run out.
        AppRun.runUntil(() -> false, 5000);
        assertEquals(View.GONE, player.findViewById(R.id.remainingTimeUntilBlockInTest).getVisibility());
        assertTrue(ApiStandIn.requests("POST", "/timer").isEmpty());
        assertTrue(!player.shopIsOnScreen());
    }
}
