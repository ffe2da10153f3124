/*
 * Robolectric tests of the profile's notifications page, opened through ProfileFragmentTest's
 * helpers, which start the hub from the splash with a saved token. Helpers list which pages of
 * /notifications/in-app were asked for and tap a row by its text with touch events. The tests
 * check paging, opening a friend's profile and a classroom from rows, a shop row selecting the pro
 * tab, and the empty state with the login prompt.
 */
package com.application.xeropan;

import static com.application.xeropan.AppRun.find;
import static com.application.xeropan.ProfileFragmentTest.profileTab;
import static com.application.xeropan.ProfileFragmentTest.tab;
import static com.application.xeropan.ProfileFragmentTest.tabClick;
import static com.application.xeropan.ProfileFragmentTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.application.xeropan.classroom.activity.ClassRoomPagerActivity_;
import com.application.xeropan.classroom.model.ClassRoom;
import com.application.xeropan.fragments.ProfileFragment;
import com.application.xeropan.models.dto.UserDTO;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import com.application.xeropan.game.GameActivityTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.api.ApiStandIn;

@RunWith(RobolectricTestRunner.class)
public class NotificationsFragmentTest {

    @Before
    public void api() throws Exception {
        AppRun.api();
    }

    @After
    public void close() {
        GameActivityTest.closeAll();
    }

    private static List<String> pagesAsked() {
        // Gives the page parameter of every notifications request in arrival order, so a test can
        // assert exactly which pages were fetched and how often.
        return ApiStandIn.requests("GET", "/notifications/in-app").stream().map(r -> r.param("page")).collect(Collectors.toList());
    }

    /** Scrolls the row with this text into the list and taps it (a finger down and up on it). */
    private static void tapRow(RecyclerView list, String text) {
        // A tap apart from the last one, not a double tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 1));
        // Scrolls one position at a time and runs the looper once after each, until the text is
        // laid out or every position has been tried.
        for (int i = 0; i < list.getAdapter().getItemCount() && find(list, text) == null; i++) {
            list.scrollToPosition(i);
            AppRun.runUntil(() -> true, 0);
        }
        View row = find(list, text);
        // Climbs to the list's direct child, so the row's bounds are in the list's own
        // coordinates.
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        float x = row.getLeft() + 1;
        // Keeps the touch point on the visible part of the row: for a row from 900 to 1100 in a
        // list 1000 high, y = min(1100, 1000) - 1 = 999.
        float y = Math.min(row.getBottom(), list.getHeight()) - 1;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void notificationsArePagedAndAFriendsNotificationOpensTheFriend() {
        ProfileFragment profile = profileTab("token-anna");
        View page = tab(profile, 3, "Bela finished a lesson.");
        // Opening the page makes exactly one request, for page 0.
        assertEquals(List.of("0"), pagesAsked());
        RecyclerView list = page.findViewById(R.id.sectionRecyclerView);

        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        // Scrolling to the end asks for page 1 once. The second wait keeps scrolling until the
        // last page's pro row is shown.
        assertTrue(AppRun.runUntil(() -> pagesAsked().equals(List.of("0", "1")), 10000));
        assertTrue(AppRun.runUntil(() -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return texts(list).contains("PRO: every chatbot, every lesson.");
        }, 10000));

        tapRow(list, "Bela finished a lesson.");
        assertTrue(AppRun.runUntil(() -> !ApiStandIn.requests("GET", "/users/2/profile").isEmpty(), 10000));
        Intent[] next = new Intent[1];
        assertTrue(AppRun.runUntil(() -> (next[0] = shadowOf(profile.getActivity()).getNextStartedActivity()) != null, 10000));
        assertEquals(ProfileFriendActivity_.class.getName(), next[0].getComponent().getClassName());
        // The friend's screen learns it was opened from notifications and receives the friend's
        // user, already marked as followed.
        assertEquals(ProfileFriendActivity.OpenFrom.NOTIFICATIONS, next[0].getSerializableExtra("openFrom"));
        UserDTO bela = (UserDTO) next[0].getSerializableExtra("userDTO");
        assertEquals("Bela", bela.getName());
        assertTrue(bela.isFollowed());
    }

    @Test
    public void membersClassroomTapOpensTheClassroomAndAShopTapTheShop() {
        ProfileFragment profile = profileTab("token-bela");
        // For this user the tab at index 3 is the classrooms tab, so notifications move to index
        // 4.
        assertEquals("My classrooms", texts(profile.getView().findViewById(R.id.smartTabLayout)).get(3));
        assertTrue(texts(tab(profile, 3, "English 7.A")).contains("Mrs Teacher"));
        View page = tab(profile, 4, "New assignment in English 7.A.");
        RecyclerView list = page.findViewById(R.id.sectionRecyclerView);
        // The list holds only this user's notifications, so the other user's friend row is absent.
        assertFalse(texts(list).contains("Bela finished a lesson."));
        // The login prompt shows on the notifications page even when notifications are listed.
        assertEquals(View.VISIBLE, page.findViewById(R.id.loginContainer).getVisibility());

        tapRow(list, "New assignment in English 7.A.");
        Intent[] next = new Intent[1];
        assertTrue(AppRun.runUntil(() -> (next[0] = shadowOf(profile.getActivity()).getNextStartedActivity()) != null, 5000));
        assertEquals(ClassRoomPagerActivity_.class.getName(), next[0].getComponent().getClassName());
        // The classroom row hands classroom "c1" to the classroom pager.
        assertEquals("c1", ((ClassRoom) next[0].getSerializableExtra("classRoom")).getId());

        tapRow(list, "Learn without limits with PRO.");
        // A shop row starts no activity; it selects the pro button of the hub's bottom bar.
        assertTrue(AppRun.runUntil(() -> profile.getActivity().findViewById(R.id.bottomBarPro).isSelected(), 5000));
    }

    @Test
    public void noNotificationsShowTheEmptyStateAndTheLoginPrompt() {
        ApiStandIn.data().add("inAppNotifications", new com.google.gson.JsonArray());
        ProfileFragment profile = profileTab("token-anna");
        tabClick(profile, 3);
        // The page is read right after the click instead of through tab(), because an empty page
        // has no text to wait for.
        View page = ProfileFragmentTest.page(profile, 3).getView();
        assertTrue(AppRun.runUntil(() -> page.findViewById(R.id.emptyView).getVisibility() == View.VISIBLE, 10000));
        assertTrue(texts(page).contains(page.getContext().getString(R.string.notification_empty_text)));
        assertTrue(texts(page.findViewById(R.id.loginContainer)).contains("Continue with Facebook"));
    }
}
