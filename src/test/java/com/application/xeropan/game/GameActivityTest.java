package com.application.xeropan.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.application.xeropan.AppRun;
import com.application.xeropan.LessonListActivity_;
import com.application.xeropan.R;
import com.application.xeropan.SplashActivity_;
import com.application.xeropan.android.XeropanApplication;
import com.application.xeropan.classroom.model.ReloadIslandEvent;
import com.application.xeropan.core.ServiceBus;
import com.application.xeropan.fragments.IslandShopFragment_;
import com.application.xeropan.fragments.LibraryFragment_;
import com.application.xeropan.fragments.ProfileFragment_;
import com.google.gson.JsonArray;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.api.ApiStandIn;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    private static final List<ActivityController<?>> OPENED = new ArrayList<>();

    @Before
    public void api() throws Exception {
        AppRun.api();
    }

    @After
    public void close() {
        closeAll();
    }

    /** Builds and shows the activity; closeAll stops it, so it no longer hears the app's events. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        OPENED.add(controller);
        return controller.setup().get();
    }

    /** The controller of an activity opened with open or hub. */
    public static ActivityController<?> controllerOf(Activity activity) {
        return OPENED.stream().filter(controller -> controller.get() == activity).findFirst().orElseThrow();
    }

    /**
     * Lets the answers still on their way come back to the screens, so that none reaches the app of the next test,
     * then stops (and destroys) the activities a test opened with open or hub.
     */
    public static void closeAll() {
        AppRun.runUntilQuiet(300);
        for (ActivityController<?> controller : OPENED) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // Already finished by the app.
            }
        }
        OPENED.clear();
    }

    /** The returning user's saved session (token-anna), as the splash's auto-login leaves it. */
    public static XeropanApplication signIn() {
        XeropanApplication app = AppRun.signIn("token-anna");
        app.getSettings().setChosenLevel(1);
        app.getSettings().setOnBoardingProOfferShown(true);
        return app;
    }

    /** Starts the app with a saved token: the splash loads the profile and opens the hub, whose island is shown. */
    public static GameActivity_ hub(Consumer<Intent> extras) {
        signIn();
        GameActivity_ game = hubFromSplash(extras);
        assertTrue(AppRun.runUntil(() -> AppRun.texts(game).contains("Cafe"), 20000));
        return game;
    }

    /** Launches the splash with the session saved on the device and opens the hub it starts (its intent given extras). */
    public static GameActivity_ hubFromSplash(Consumer<Intent> extras) {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity_.class);
        SplashActivity_ splash = open(SplashActivity_.class, launcher);
        Intent[] next = new Intent[1];
        assertTrue(AppRun.runUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null, 20000));
        assertEquals(GameActivity_.class.getName(), next[0].getComponent().getClassName());
        extras.accept(next[0]);
        return open(GameActivity_.class, next[0]);
    }

    /** The view showing the text (searched from root), or null. */
    public static View find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the view showing the text, or its nearest clickable parent. */
    public static void click(View root, String text) {
        View view = find(root, text);
        assertNotNull(text, view);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** The root view of the newest dialog on screen, or null. */
    public static View dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
    }

    @Test
    public void hubHoldsFourPagesSwitchedByTheBottomBarAndBackLeadsToTheIslandThenExits() {
        GameActivity_ game = hub(i -> { });
        assertTrue(game.adapter.getPage(0) instanceof IslandFragment_);
        assertTrue(game.adapter.getPage(1) instanceof LibraryFragment_);
        assertTrue(game.adapter.getPage(2) instanceof ProfileFragment_);
        assertTrue(game.adapter.getPage(3) instanceof IslandShopFragment_);

        int[] items = {R.id.bottomBarSkills, R.id.bottomBarProfile, R.id.bottomBarPro};
        for (int page = 1; page <= 3; page++) {
            game.findViewById(items[page - 1]).performClick();
            AppRun.runUntil(() -> false, 300);
            assertEquals(page, game.viewPager.getCurrentItem());
            game.onBackPressed();
            AppRun.runUntil(() -> false, 300);
            assertEquals(0, game.viewPager.getCurrentItem());
            assertFalse(game.isFinishing());
        }
        game.onBackPressed();
        AppRun.runUntil(game::isFinishing, 2000);
        assertTrue(game.isFinishing());
    }

    @Test
    public void islandPageShowsTheCurrentIslandAndALessonThematicOpensItsLessons() {
        GameActivity_ game = hub(i -> { });
        View page = game.adapter.getPage(0).getView();
        assertNotNull(ApiStandIn.last("GET", "/islands/1/thematics"));
        // The thematics with their stars, the HUD (stars, points) and the level chooser button.
        for (String text : new String[]{"Greetings Island", "Cafe", "0% stars", "Monster", "340", "Islands"}) {
            assertNotNull(text, find(page, text));
        }
        click(page, "Cafe");
        click(page, "Open");
        Intent list = shadowOf(game).getNextStartedActivity();
        assertEquals(LessonListActivity_.class.getName(), list.getComponent().getClassName());
        assertEquals(11, list.getIntExtra("id", 0));
        assertEquals("thematic_cafe", list.getStringExtra("illustrationName"));
    }

    @Test
    public void theMonsterThematicWithoutEnoughStarsOffersProWhichOpensTheShopPage() {
        GameActivity_ game = hub(i -> { });
        View page = game.adapter.getPage(0).getView();
        click(page, "Monster");
        click(page, "Go to the next island");
        assertTrue(AppRun.runUntil(() -> dialog() != null && find(dialog(), "Not enough stars yet") != null, 5000));
        assertNull(ApiStandIn.last("GET", "/islands/2/thematics"));
        click(dialog(), "Get PRO");
        assertTrue(AppRun.runUntil(() -> game.viewPager.getCurrentItem() == 3, 5000));
    }

    @Test
    public void reloadingTheShownIslandWithAThematicWithoutStatisticShowsTheNewStars() {
        GameActivity_ game = hub(i -> { });
        View page = game.adapter.getPage(0).getView();
        assertNotNull(find(page, "0%"));
        // The user collected all of the Cafe's stars; the monster now comes without a statistic.
        JsonArray thematics = ApiStandIn.data().getAsJsonArray("islands").get(1).getAsJsonObject().getAsJsonArray("thematics");
        thematics.get(0).getAsJsonObject().getAsJsonObject("statistic").getAsJsonObject("collectedStar").addProperty("percentage", 100);
        thematics.get(1).getAsJsonObject().remove("statistic");
        // The reload the app asks for after a classroom change rebinds the same island, HUD included.
        ServiceBus.triggerEvent(new ReloadIslandEvent());
        assertTrue(AppRun.runUntil(() -> find(page, "100%") != null, 5000));
        assertEquals(2, ApiStandIn.requests("GET", "/islands/1/thematics").size());
    }
}
