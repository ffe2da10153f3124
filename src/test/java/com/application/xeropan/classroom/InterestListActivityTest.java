/*
 * Test of InterestListActivity_ for the bela() account. The topics are listed from ApiStandIn
 * data, and a save tap before they appear sends nothing. Tapping Cafe and then Travel and saving
 * sends one PUT with only travel, returns RESULT_OK and updates the app's student.
 */
package com.application.xeropan.classroom;

import static com.application.xeropan.AppRun.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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

    @Test
    public void theTopicsComeFromTheStandInAndTheChosenOnesAreSaved() {
        InterestListActivity_ topics;
        View save;
        // Building the screen and the early save tap both run while the test holds
        // ApiStandIn.lock(). The button must still be enabled afterwards.
        synchronized (ApiStandIn.lock()) {
            topics = Robolectric.buildActivity(InterestListActivity_.class,
                    InterestListActivity_.intent(ClassRoomPagerActivityTest.bela()).get()).setup().get();
            // Save before the topics are listed: nothing is sent and the button stays usable.
            save = topics.findViewById(R.id.saveButton).findViewById(R.id.uxButtonRoot);
            save.performClick();
            assertTrue(save.isEnabled());
        }
        RecyclerView grid = topics.findViewById(R.id.recyclerView);
        assertTrue(AppRun.runUntil(() -> find(grid, "Cafe") != null && find(grid, "Travel") != null, 10000));

        // Two items are tapped, yet below exactly one PUT is recorded and it carries only travel,
        // the same topic the app's student then holds. This also shows that the early save sent no
        // request.
        AppRun.tapItem(grid, find(grid, "Cafe"));
        AppRun.tapItem(grid, find(grid, "Travel"));
        save.performClick();

        assertTrue(AppRun.runUntil(topics::isFinishing, 10000));
        assertEquals(Activity.RESULT_OK, shadowOf(topics).getResultCode());
        JsonArray sent = ApiStandIn.last("PUT", "/classroom/students/2/interests").json().getAsJsonObject().getAsJsonArray("interests");
        assertEquals(1, ApiStandIn.requests("PUT", "/classroom/students/2/interests").size());
        assertEquals(1, sent.size());
        assertEquals("travel", sent.get(0).getAsJsonObject().get("topic").getAsString());
        assertEquals("travel", topics.app.getStudent().getInterests().get(0).getTopic());
    }
}
