/*
 * Robolectric tests of the chatbot list screen, run against the API served by ApiStandIn after
 * AppRun.api() and a token sign-in before each test. launch builds the activity for a level
 * through its generated intent builder, and open also waits until that level's first row shows a
 * name. row and name read rows from the pages of the ViewPager's FragmentPagerItemAdapter. The
 * tests check the tab count and the selected tab, the requests sent for the list and for each
 * level, what a row click or an info click starts, the PRO dialog of a locked row, and the retry
 * on the error dialog.
 */
package com.application.xeropan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.application.xeropan.chat.ChatBotActivity_;
import com.application.xeropan.models.dto.LessonDTO;
import com.google.gson.JsonObject;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.api.ApiStandIn;

@RunWith(RobolectricTestRunner.class)
public class ChatBotListActivityTest {

    @Before
    public void api() throws Exception {
        AppRun.api();
        AppRun.signIn("token-anna");
    }

    /** The chatbot list as the library tab opens it, on the given level. */
    static ChatBotListActivity_ open(int level) {
        ChatBotListActivity_ list = launch(level);
        // Loading is asynchronous, so AppRun.runUntil polls for up to 20000 ms until row 0 of the
        // level's page is filled; the assertion fails the test if it never appears.
        assertTrue(AppRun.runUntil(() -> row(list, level, 0) != null, 20000));
        return list;
    }

    static ChatBotListActivity_ launch(int level) {
        Intent intent = ChatBotListActivity_.intent(RuntimeEnvironment.getApplication()).level(level).get();
        // setup() takes the activity through create, start and resume, so its pager and pages
        // exist before the caller looks for them.
        return Robolectric.buildActivity(ChatBotListActivity_.class, intent).setup().get();
    }

    /** The row of the level's page showing the chatbot at this position (null until it is there). */
    static View row(ChatBotListActivity_ list, int level, int position) {
        // The page index is the level itself, so level 2 is read from page 2; a page the adapter
        // has not created yet, or one without a view, gives null.
        Fragment page = ((FragmentPagerItemAdapter) ((ViewPager) list.findViewById(R.id.viewPager)).getAdapter()).getPage(level);
        if (page == null || page.getView() == null) {
            return null;
        }
        RecyclerView rows = page.getView().findViewById(R.id.chatBotRecyclerView);
        // A position that is not laid out yet has no holder, and a bound holder with an empty
        // lessonName has no data yet; both return null, so the polling callers keep waiting.
        RecyclerView.ViewHolder holder = rows.findViewHolderForAdapterPosition(position);
        return holder == null || ((TextView) holder.itemView.findViewById(R.id.lessonName)).getText().length() == 0
                ? null : holder.itemView;
    }

    static String name(View row) {
        return ((TextView) row.findViewById(R.id.lessonName)).getText().toString();
    }

    @Test
    public void chatbotsByLevelInTabsFromTheStandIn() {
        ChatBotListActivity_ list = open(1);
        ViewPager pager = list.findViewById(R.id.viewPager);

        // The pager is expected to have 13 pages, and it opens on the level that was passed in the
        // intent.
        assertEquals(13, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Chat with Sam", name(row(list, 1, 0)));
        // The full request list is the failure message, so a missing /chatbots or
        // /chatbots/levels/1 call shows what was requested instead.
        assertTrue(ApiStandIn.requests().toString(), !ApiStandIn.requests("GET", "/chatbots").isEmpty()
                && !ApiStandIn.requests("GET", "/chatbots/levels/1").isEmpty());

        pager.setCurrentItem(2);
        // The page for level 2 is loaded only after the tab switch; its level request is polled
        // for separately below rather than assumed to be logged once the row is drawn.
        assertTrue(AppRun.runUntil(() -> row(list, 2, 0) != null, 10000));
        assertEquals("Chat with Kim", name(row(list, 2, 0)));
        // The first chatbot on level 2 shows its lock icon; the next test expects a click on it to
        // open the PRO dialog.
        assertEquals(View.VISIBLE, row(list, 2, 0).findViewById(R.id.lessonLock).getVisibility());
        assertTrue(AppRun.runUntil(() -> !ApiStandIn.requests("GET", "/chatbots/levels/2").isEmpty(), 5000));
    }

    @Test
    public void aChatbotOpensItsConversationOrItsDetailsAndALockedOneOffersPro() {
        ChatBotListActivity_ list = open(1);

        // Sam has no result yet: the app first suggests its expression lesson; "next" starts the chat anyway.
        row(list, 1, 0).performClick();
        assertTrue(AppRun.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000));
        // The next button is a compound view, so the click goes to its inner uxButtonRoot.
        ShadowDialog.getLatestDialog().findViewById(R.id.nextButton).findViewById(R.id.uxButtonRoot).performClick();
        Intent chat = shadowOf(list).getNextStartedActivity();
        assertNotNull(chat);
        assertEquals(ChatBotActivity_.class.getName(), chat.getComponent().getClassName());
        // The chat receives the whole LessonDTO as a serializable "lesson" extra, whose id must be
        // 301.
        assertEquals(301, ((LessonDTO) chat.getSerializableExtra("lesson")).getId());

        assertTrue(AppRun.runUntil(() -> row(list, 1, 0) != null, 5000));
        // The info button opens the details screen, which gets only the lesson id, not the whole
        // lesson.
        row(list, 1, 0).findViewById(R.id.lessonInfo).performClick();
        Intent details = shadowOf(list).getNextStartedActivity();
        assertEquals(LessonDetailsActivity_.class.getName(), details.getComponent().getClassName());
        assertEquals(301, details.getIntExtra(LessonDetailsActivity_.LESSON_ID_EXTRA, 0));

        ((ViewPager) list.findViewById(R.id.viewPager)).setCurrentItem(2);
        assertTrue(AppRun.runUntil(() -> row(list, 2, 0) != null, 10000));
        row(list, 2, 0).performClick();
        assertTrue(AppRun.runUntil(() -> ShadowDialog.getLatestDialog().isShowing()
                && AppRun.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("This chat is PRO"), 10000));
        // A locked chatbot only shows the dialog, so no activity was started.
        assertEquals(null, shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void aFailedLoadShowsAnErrorWhoseRetryLoadsTheList() {
        // Sam (lesson 301) with an id the app cannot read: only the chatbot list's answer fails.
        JsonObject sam = ApiStandIn.data().getAsJsonArray("lessons").get(7).getAsJsonObject();
        // The change is made to ApiStandIn's data before launch, so the very first load fails and
        // an AlertDialog appears.
        sam.addProperty("externalId", "unreadable");
        ChatBotListActivity_ list = launch(1);
        assertTrue(AppRun.runUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing(), 10000));
        // The data is restored while holding ApiStandIn.lock(), so the server does not read the
        // object while it changes; the retry then gets a readable answer.
        synchronized (ApiStandIn.lock()) {
            sam.remove("externalId");
        }
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button retries the load, and row 0 must then appear with its name.
        assertTrue(AppRun.runUntil(() -> row(list, 1, 0) != null, 20000));
        assertEquals("Chat with Sam", name(row(list, 1, 0)));
    }
}
