/*
 * Robolectric tests of the profile tab, plus static helpers that the notifications tests also use.
 * profileTab signs a seeded user in by token, starts the hub from the splash and opens the
 * profile. The other helpers reach pager pages, tab titles, visible texts and pop-up menu rows.
 * The tests check the tab titles and header, the friends, league and notifications pages, and the
 * settings button. They also cover uploading a camera photo as the avatar and removing it, and the
 * friend row's menu that opens a profile or removes the friend.
 */
package com.application.xeropan;

import static com.application.xeropan.AppRun.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.application.xeropan.android.XeropanApplication;
import com.application.xeropan.fragments.ProfileFragment;
import com.application.xeropan.game.GameActivityTest;
import com.application.xeropan.game.GameActivity_;
import com.application.xeropan.profile.view.ProfilePagerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import stubs.api.ApiStandIn;

@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {

    @Before
    public void api() throws Exception {
        AppRun.api();
    }

    @After
    public void close() {
        GameActivityTest.closeAll();
    }

    /** The seeded user's start (saved token, splash, island hub), then the profile tab of the bottom bar. */
    static ProfileFragment profileTab(String token) {
        XeropanApplication app = (XeropanApplication) RuntimeEnvironment.getApplication();
        // The token, a chosen level of 1 and the pro offer marked as shown are set before the
        // splash starts, so it begins signed in with these settings.
        app.setAccessToken(token);
        app.getSettings().setChosenLevel(1);
        app.getSettings().setOnBoardingProOfferShown(true);
        GameActivity_ game = GameActivityTest.hubFromSplash(intent -> { });
        ProfileFragment[] profile = new ProfileFragment[1];
        // The ProfileFragment is found by type among the hub's fragments and polled until the hub
        // has added it.
        assertTrue(AppRun.runUntil(() -> (profile[0] = (ProfileFragment) game.getSupportFragmentManager().getFragments()
                .stream().filter(f -> f instanceof ProfileFragment).findFirst().orElse(null)) != null, 20000));
        assertTrue(AppRun.runUntil(() -> {
            // The profile button is clicked and a frame drawn on every poll. This repeats until a
            // /profile request with the "results" scope has gone out and the first page has a
            // view.
            game.findViewById(R.id.bottomBarProfile).performClick();
            AppRun.frame(game);
            return !ApiStandIn.requests("GET", "/profile").stream().filter(r -> r.paramValues("scopes").contains("results"))
                    .findAny().isEmpty() && page(profile[0], 0).getView() != null;
        }, 20000));
        return profile[0];
    }


    static Fragment page(ProfileFragment profile, int index) {
        ViewPager pager = profile.getView().findViewById(R.id.profileViewPager);
        // Pages come from the pager's own adapter by index; index 0 is the first tab's page.
        return ((ProfilePagerAdapter) pager.getAdapter()).getPage(index);
    }

    /** Taps the tab's title, waits until the page has loaded what it shows. */
    static View tab(ProfileFragment profile, int index, String shown) {
        tabClick(profile, index);
        View page = page(profile, index).getView();
        assertTrue(shown + " in " + texts(page), AppRun.runUntil(() -> texts(page).contains(shown), 10000));
        return page;
    }

    static void tabClick(ProfileFragment profile, int index) {
        // The tab layout's first child is the strip holding one title view per tab, in tab order.
        ViewGroup strip = (ViewGroup) ((ViewGroup) profile.getView().findViewById(R.id.smartTabLayout)).getChildAt(0);
        strip.getChildAt(index).performClick();
    }

    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Collects non-empty texts depth first, in layout order. Any view that is not VISIBLE is
        // skipped with its whole subtree, so a GONE container hides its children's texts even if
        // they are VISIBLE themselves.
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                texts.add(((TextView) view).getText().toString());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return texts;
    }

    /** Taps the row of the open drop-down menu that shows this text. */
    static void dropDown(String text) {
        // Reads the window manager's list of root views by reflection; the last one added is the
        // open pop-up, so the text is searched only there.
        List<View> windows = ReflectionHelpers.getField(ReflectionHelpers.callStaticMethod(
                android.view.WindowManagerGlobal.class, "getInstance"), "mViews");
        tap(windows.get(windows.size() - 1), text);
    }

    /** Taps the clickable view that holds this text. */
    static void tap(View root, String text) {
        View view = find(root, text);
        // Climbs from the text to its nearest clickable ancestor, which may be the text view
        // itself, and clicks that.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    @Test
    public void ownProfilePagesAreFilledFromTheStandIn() {
        ProfileFragment profile = profileTab("token-anna");
        assertEquals(List.of("Progress", "Friends", "Weekly contest", "Notifications"), texts(profile.getView().findViewById(R.id.smartTabLayout)));
        View header = profile.getView().findViewById(R.id.profileContainer);
        assertTrue(AppRun.runUntil(() -> texts(header).contains("Anna"), 10000));
        // The header shows the level and XP as "Level 2 · 340 XP", and the first page repeats it.
        assertTrue(texts(header).contains("Level 2 · 340 XP"));
        assertTrue(texts(page(profile, 0).getView()).contains("Level 2 · 340 XP"));

        View friends = tab(profile, 1, "Cili");
        assertTrue(texts(friends).contains("Bela"));
        View league = tab(profile, 2, "Cili");
        // The league page asks for /profile with only the "league" scope.
        assertNotNull(ApiStandIn.requests("GET", "/profile").stream().filter(r -> r.paramValues("scopes").equals(List.of("league"))).findAny().orElse(null));
        assertTrue(texts(league).containsAll(List.of("Anna", "Bela")));
        tab(profile, 3, "Bela finished a lesson.");

        profile.getView().findViewById(R.id.openSetting).performClick();
        Intent settings = shadowOf(profile.getActivity()).getNextStartedActivity();
        assertEquals(SettingsActivity_.class.getName(), settings.getComponent().getClassName());
    }

    @Test
    public void chosenAvatarIsSentAndShownAlsoInTheLeague() {
        ProfileFragment profile = profileTab("token-anna");
        Activity game = profile.getActivity();
        View league = tab(profile, 2, "Cili");
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Registering an activity for the capture intent lets it resolve when the dialog's slowRow
        // starts it; the double brace fills the ResolveInfo's activityInfo.
        shadowOf(game.getPackageManager()).addResolveInfoForIntent(camera, new android.content.pm.ResolveInfo() {{
            activityInfo = new android.content.pm.ActivityInfo();
            activityInfo.packageName = "camera.app";
            activityInfo.name = "Camera";
        }});

        profile.getView().findViewById(R.id.profileImage).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.slowRow).performClick();
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.getAction());
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // The 40 x 30 bitmap in the "data" extra is returned as the camera's result.
        shadowOf(game).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        assertTrue(AppRun.runUntil(() -> ApiStandIn.last("PUT", "/profile/image") != null, 10000));
        // The upload sends the image as a non-empty string under "image".
        assertFalse(ApiStandIn.last("PUT", "/profile/image").json().getAsJsonObject().get("image").getAsString().isEmpty());
        // After the upload the app fetches this path, keeps it as the current user's image URL,
        // and the league's own row loads it.
        String url = "/profile-images/1-1.jpg";
        assertTrue(AppRun.runUntil(() -> !ApiStandIn.requests("GET", url).isEmpty(), 10000));
        assertTrue(((XeropanApplication) game.getApplication()).getCurrentUser().getProfileImageUrl().endsWith(url));
        // imageUrl is read by reflection from the row's image view. The cast to Object picks
        // valueOf(Object), so a null field becomes "null" and the wait keeps polling.
        assertTrue(AppRun.runUntil(() -> String.valueOf((Object) ReflectionHelpers.getField(
                league.findViewById(R.id.ownUserContainer).findViewById(R.id.userRowImage), "imageUrl")).endsWith(url), 10000));

        profile.getView().findViewById(R.id.profileImage).performClick();
        // The quickRow choice sends a second PUT and leaves the user with no image URL.
        ShadowDialog.getLatestDialog().findViewById(R.id.quickRow).performClick();
        assertTrue(AppRun.runUntil(() -> ApiStandIn.requests("PUT", "/profile/image").size() == 2, 10000));
        assertTrue(AppRun.runUntil(() -> ((XeropanApplication) game.getApplication()).getCurrentUser().getProfileImageUrl() == null, 10000));
    }

    @Test
    public void friendRowShowsTheProfileOrRemovesTheFriend() {
        ProfileFragment profile = profileTab("token-anna");
        View friends = tab(profile, 1, "Cili");

        tap(friends, "Bela");
        // Tapping a friend row opens a drop-down, whose show-profile row starts the friend's
        // profile screen.
        dropDown(profile.getString(R.string.ProfileFriendsFragment_show_friend_profile_text));
        Intent shown = shadowOf(profile.getActivity()).getNextStartedActivity();
        assertEquals(ProfileFriendActivity_.class.getName(), shown.getComponent().getClassName());
        assertEquals("Bela", ((com.application.xeropan.models.dto.UserDTO) shown.getSerializableExtra("userDTO")).getName());

        tap(friends, "Cili");
        // The info-bar row removes the friend: exactly one POST to /friends/3/remove goes out, and
        // only that row leaves the list.
        dropDown(profile.getString(R.string.ProfileFriendsFragment_info_bar_text));
        assertTrue(AppRun.runUntil(() -> ApiStandIn.requests("POST", "/friends/3/remove").size() == 1, 10000));
        assertTrue(AppRun.runUntil(() -> !texts(friends).contains("Cili"), 10000));
        assertTrue(texts(friends).contains("Bela"));
        assertNull(find(friends, "Cili"));

        // The "Friends' activities" entry opens the friends' activity screen.
        tap(friends, "Friends' activities");
        assertEquals(FriendActivitiesActivity_.class.getName(), shadowOf(profile.getActivity()).getNextStartedActivity().getComponent().getClassName());
    }
}
