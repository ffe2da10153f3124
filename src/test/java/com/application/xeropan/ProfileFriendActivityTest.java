package com.application.xeropan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.application.xeropan.android.XeropanApplication;
import com.application.xeropan.models.dto.UserDTO;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.api.ApiStandIn;

@RunWith(RobolectricTestRunner.class)
public class ProfileFriendActivityTest {

    private XeropanApplication app;

    /** Anna (the seeded user, who follows Bela and Cili) is signed in. */
    @Before
    public void signedIn() throws Exception {
        AppRun.api();
        app = (XeropanApplication) RuntimeEnvironment.getApplication();
        app.setAccessToken("token-anna");
        app.setUser(user(0));
    }

    private static JsonObject account(int index) {
        return ApiStandIn.data().getAsJsonArray("accounts").get(index).getAsJsonObject();
    }

    private static UserDTO user(int index) {
        return new Gson().fromJson(account(index).get("user"), UserDTO.class);
    }

    private static JsonArray annaFollows() {
        return account(0).getAsJsonArray("following");
    }

    /** Started as the friends page's "show profile" starts it. */
    private ProfileFriendActivity_ open(UserDTO friend, int position, ProfileFriendActivity.OpenFrom from) {
        // Marked as followed, as on the friends page, so the title bar button starts with the
        // unfollow label.
        friend.setFollowed(true);
        Intent intent = ProfileFriendActivity_.intent(app).userDTO(friend).position(position).openFrom(from).get();
        ActivityController<ProfileFriendActivity_> controller = Robolectric.buildActivity(ProfileFriendActivity_.class, intent);
        synchronized (ApiStandIn.lock()) {
            // The answer waits for the first frame, as it does on a device's network.
            controller.setup();
            AppRun.runUntil(() -> true, 0);
        }
        ProfileFriendActivity_ screen = controller.get();
        // For a friend at level 1 with 80 XP this gives "Level 1 · 80 XP", the same line the
        // second test waits for.
        String level = "Level " + friend.getLevel().getLevel() + " · " + friend.getLevel().getPoints() + " XP";
        // Seeing the level text proves the profile answer was applied before the test acts on the
        // screen.
        assertTrue(AppRun.runUntil(() -> AppRun.texts(screen).contains(level), 10000));
        return screen;
    }

    @Test
    public void friendsProfileUnfollowsAndFollowsOnTheStandIn() {
        ProfileFriendActivity_ screen = open(user(1), 0, ProfileFriendActivity.OpenFrom.NOT_LEAGUE);
        // Exactly one profile fetch for user id 2, so opening the screen must not repeat the
        // request.
        assertEquals(1, ApiStandIn.requests("GET", "/users/2/profile").size());
        TextView button = screen.findViewById(R.id.titleBarFriendButton);
        assertEquals(screen.getString(R.string.title_bar_unfollow), button.getText().toString());

        button.performClick();
        assertTrue(AppRun.runUntil(() -> !annaFollows().contains(new JsonPrimitive(2)), 10000));
        assertEquals(1, ApiStandIn.requests("POST", "/friends/2/remove").size());
        assertEquals(screen.getString(R.string.title_bar_follow), button.getText().toString());

        // Following again uses a different endpoint than unfollowing, and each endpoint must be
        // hit exactly once.
        button.performClick();
        assertTrue(AppRun.runUntil(() -> annaFollows().contains(new JsonPrimitive(2)), 10000));
        assertEquals(1, ApiStandIn.requests("POST", "/users/2/follow").size());
        assertEquals(screen.getString(R.string.title_bar_unfollow), button.getText().toString());
    }

    @Test
    public void friendsProfileAnsweredBeforeThePagerMadeItsPageShowsOnThePage() {
        // Built step by step instead of with setup, so the activity is resumed but not yet visible
        // and the pager has not made its page.
        ActivityController<ProfileFriendActivity_> controller = Robolectric.buildActivity(ProfileFriendActivity_.class,
                ProfileFriendActivity_.intent(app).userDTO(user(1)).get());
        View trap;
        synchronized (ApiStandIn.lock()) {
            // Not on screen yet, so the pager has made no page; the trap, shown here, is hidden by the answer.
            controller.create().start().resume();
            (trap = controller.get().findViewById(R.id.clickTrap)).setVisibility(View.VISIBLE);
        }
        // The trap turning GONE shows that the answer was handled even though no page existed yet.
        assertTrue(AppRun.runUntil(() -> trap.getVisibility() == View.GONE, 10000));
        // Only after the screen becomes visible does the pager make its page, and that page must
        // still show the earlier answer's level line.
        controller.visible();
        assertTrue(AppRun.runUntil(() -> AppRun.texts(controller.get()).contains("Level 1 · 80 XP"), 10000));
    }

    @Test
    public void friendsProfileHasNoOwnPartsAndFromContactsSendsNoFollow() {
        ProfileFriendActivity_ screen = open(user(2), 1, ProfileFriendActivity.OpenFrom.CONTACT_ACTIVITY);
        assertTrue(AppRun.texts(screen).contains("Cili"));
        // A friend's profile hides the signed-in user's own profile, tab bar and settings areas,
        // while the follow button stays visible.
        for (int own : new int[]{R.id.profileContainer, R.id.tabBarContainer, R.id.settingsContainer}) {
            assertEquals(View.GONE, screen.findViewById(own).getVisibility());
        }
        assertEquals(View.VISIBLE, screen.findViewById(R.id.titleBarFriendButton).getVisibility());

        screen.findViewById(R.id.titleBarFriendButton).performClick();
        // The condition never holds, so this call just lets queued work run for 1500 ms, giving a
        // wrongly sent request time to appear.
        AppRun.runUntil(() -> false, 1500);
        // When the screen is opened from contacts, the click must send no remove request, and id 3
        // stays in the follow list.
        assertTrue(ApiStandIn.requests("POST", "/friends/3/remove").isEmpty());
        assertTrue(annaFollows().contains(new JsonPrimitive(3)));
    }

    @Test
    public void friendsFeedShowsTheirActivitiesAndRefreshesOnReturn() {
        ActivityController<FriendActivitiesActivity_> controller = Robolectric.buildActivity(FriendActivitiesActivity_.class,
                new Intent(app, FriendActivitiesActivity_.class)).setup();
        FriendActivitiesActivity_ screen = controller.get();
        // Friend entries must appear in the feed, while the PRO promotion text must not.
        assertTrue(AppRun.runUntil(() -> AppRun.texts(screen).contains("Bela finished a lesson."), 10000));
        assertTrue(AppRun.texts(screen).contains("Cili passed you in the weekly contest."));
        assertFalse(AppRun.texts(screen).contains("Learn without limits with PRO."));
        assertEquals("true", ApiStandIn.last("GET", "/notifications/in-app").param("friends"));

        ApiStandIn.data().getAsJsonArray("inAppNotifications").set(0, JsonParser.parseString("{\"notificationType\": 13, "
                + "\"events\": [], \"text\": \"Bela reached level 2.\", \"createdAt\": \"2024-05-07 10:00:00\", \"friend\": true}"));
        // Stopping and restarting, as when the user returns from another screen, must fetch again;
        // a request count of 2 proves the restart caused the refresh.
        controller.pause().stop();
        controller.restart().start().resume();
        assertTrue(AppRun.runUntil(() -> AppRun.texts(screen).contains("Bela reached level 2."), 10000));
        assertEquals(2, ApiStandIn.requests("GET", "/notifications/in-app").size());
    }
}
