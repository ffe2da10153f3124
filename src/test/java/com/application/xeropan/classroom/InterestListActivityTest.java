package com.application.xeropan.classroom;

import static com.application.xeropan.AppRun.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.application.xeropan.AppRun;
import com.application.xeropan.R;
import com.application.xeropan.classroom.activity.InterestListActivity_;
import com.google.gson.JsonArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.api.ApiStandIn;

@RunWith(RobolectricTestRunner.class)
public class InterestListActivityTest {

    @Before
    public void api() throws Exception {
        AppRun.api();
    }

    private static void tap(RecyclerView grid, String name) {
        View tile = find(grid, name);
        while (tile.getParent() != grid) {
            tile = (View) tile.getParent();
        }
        float x = tile.getLeft() + tile.getWidth() / 2f, y = tile.getTop() + tile.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void theTopicsComeFromTheStandInAndTheChosenOnesAreSaved() {
        InterestListActivity_ topics = Robolectric.buildActivity(InterestListActivity_.class,
                InterestListActivity_.intent(ClassRoomPagerActivityTest.bela()).get()).setup().get();
        RecyclerView grid = topics.findViewById(R.id.recyclerView);
        assertTrue(AppRun.runUntil(() -> find(grid, "Cafe") != null && find(grid, "Travel") != null, 10000));

        tap(grid, "Cafe");
        tap(grid, "Travel");
        topics.findViewById(R.id.saveButton).findViewById(R.id.uxButtonRoot).performClick();

        assertTrue(AppRun.runUntil(topics::isFinishing, 10000));
        assertEquals(Activity.RESULT_OK, shadowOf(topics).getResultCode());
        JsonArray sent = ApiStandIn.last("PUT", "/classroom/students/2/interests").json().getAsJsonObject().getAsJsonArray("interests");
        assertEquals(1, sent.size());
        assertEquals("travel", sent.get(0).getAsJsonObject().get("topic").getAsString());
        assertEquals("travel", topics.app.getStudent().getInterests().get(0).getTopic());
    }
}
