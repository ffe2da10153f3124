package com.application.xeropan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.application.xeropan.android.XeropanApplication;
import com.application.xeropan.fragments.LibraryFragment_;
import com.application.xeropan.fragments.ProfileFragment_;
import com.application.xeropan.models.dto.LessonDTO;
import com.application.xeropan.models.enums.LanguageSelection;
import com.google.gson.JsonElement;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import stubs.api.ApiStandIn;

@RunWith(RobolectricTestRunner.class)
public class SmallScreensTest {

    /**
     * Set in setup from the sign-in and used by every test to build intents and read strings.
     */
    private XeropanApplication app;

    @Before
    public void api() throws Exception {
        AppRun.api();
        app = AppRun.signIn("token-anna");
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() runs the activity through create, start and resume, so its views exist when it
        // is returned.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static Intent next(Activity screen) {
        // The lambda stores the intent in a one-element array because getNextStartedActivity takes
        // each intent off the queue, so a second call would not return it again.
        Intent[] next = new Intent[1];
        // Fails the test if the screen starts nothing within 5000 ms.
        assertTrue(AppRun.runUntil(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null, 5000));
        return next[0];
    }

    @Test
    public void wordCardTutorialOkReturnsOk() {
        WordCardTutorialActivity_ tutorial = open(WordCardTutorialActivity_.class, WordCardTutorialActivity_.intent(app).get());
        // The OK button is a compound view, so the click goes to its inner uxButtonRoot.
        tutorial.findViewById(R.id.okButton).findViewById(R.id.uxButtonRoot).performClick();
        assertTrue(tutorial.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(tutorial).getResultCode());
    }

    @Test
    public void overlayShowsTheWordCountMessageAndATapClosesIt() {
        // Message code 2 with level 1500 must show word_learner_message_3, and a tap anywhere on
        // the root must finish the overlay within 3 s.
        OverlayActivity_ overlay = open(OverlayActivity_.class, OverlayActivity_.intent(app).messageCode(2).level(1500).get());
        assertEquals(app.getString(R.string.word_learner_message_3), text(overlay, R.id.hint));
        overlay.findViewById(R.id.root).performClick();
        assertTrue(AppRun.runUntil(overlay::isFinishing, 3000));
    }

    @Test
    public void overlayMessagesByCodeAndTestInfo() {
        OverlayActivity_ profile = open(OverlayActivity_.class, OverlayActivity_.intent(app).messageCode(1).level(7).get());
        assertEquals(app.getString(R.string.profile_message_3), text(profile, R.id.hint));
        // A plain message is shown as HTML with its markup dropped, so "<b>Well</b> done" reads
        // "Well done".
        OverlayActivity_ html = open(OverlayActivity_.class, OverlayActivity_.intent(app).message("<b>Well</b> done").get());
        assertEquals("Well done", text(html, R.id.hint));
        // In TEST_INFO mode the message "content" shows the TestInfo_content string in the text
        // container, and the video container stays hidden.
        OverlayActivity_ info = open(OverlayActivity_.class,
                OverlayActivity_.intent(app).mode(OverlayActivity.Mode.TEST_INFO).message("content").get());
        assertEquals(app.getString(R.string.TestInfo_content), text(info, R.id.hint));
        assertEquals(View.VISIBLE, info.findViewById(R.id.simpleTextContainer).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.videoContainer).getVisibility());
    }

    @Test
    public void screenshotIsSharedAsAnImageAndTheScreenClosesAfterwards() throws Exception {
        // With no screenshot extra the screen finishes at once and starts nothing.
        ShowScreenShotActivity_ empty = open(ShowScreenShotActivity_.class, ShowScreenShotActivity_.intent(app).get());
        assertTrue(empty.isFinishing());
        assertNull(shadowOf(empty).getNextStartedActivity());

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 4x4 bitmap compressed to PNG serves as the screenshot bytes.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        ShowScreenShotActivity_ screen = open(ShowScreenShotActivity_.class,
                ShowScreenShotActivity_.intent(app).screenshot(png.toByteArray()).get());
        // The condition is never true, so this only lets 200 ms of work run, which gives the
        // screen time to write the file and start the chooser.
        AppRun.runUntil(() -> false, 200);

        ShadowActivity.IntentForResult chooser = shadowOf(screen).getNextStartedActivityForResult();
        // The chooser intent carries the actual ACTION_SEND intent in EXTRA_INTENT.
        Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(ShowScreenShotActivity.FILE_PROVIDER_AUTHORITY, image.getAuthority());
        // The shared file is expected under the cache's screenshots folder, named by the URI's
        // last segment, and must hold the same PNG bytes.
        File file = new File(screen.getCacheDir(), "screenshots/" + image.getLastPathSegment());
        assertArrayEquals(png.toByteArray(), Files.readAllBytes(file.toPath()));
        // The screen stays open while the chooser is up and finishes only once the chooser's
        // result arrives.
        assertFalse(screen.isFinishing());
        shadowOf(screen).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void loadingFadesInAndHidesOnTheAppsBroadcast() {
        LoadingActivity_ loading = open(LoadingActivity_.class, LoadingActivity_.intent(app).fadeInAnimDuration(400).get());
        View logo = loading.findViewById(R.id.logo);
        // Right after opening, the logo is still partly transparent; with a 400 ms fade it must
        // reach full alpha within 3 s.
        assertTrue(logo.getAlpha() < 1f);
        assertTrue(AppRun.runUntil(() -> logo.getAlpha() == 1f, 3000));
        assertFalse(loading.isFinishing());

        // setPackage limits the hide broadcast to this app, which then finishes the loading
        // screen.
        app.sendBroadcast(new Intent(LoadingActivity.ACTION_HIDE_LOADING).setPackage(app.getPackageName()));
        assertTrue(AppRun.runUntil(loading::isFinishing, 3000));
    }

    @Test
    public void languageChosenFromTheSettingsIsSentAndTheAppSwitchesToIt() {
        SettingsActivity_ settings = open(SettingsActivity_.class, SettingsActivity_.intent(app).get());
        // The language row starts the list for a result. Robolectric does not launch started
        // activities, so the test opens the list from that intent itself.
        settings.findViewById(R.id.languageRow).performClick();
        ShadowActivity.IntentForResult started = shadowOf(settings).getNextStartedActivityForResult();
        LanguagesActivity_ list = open(LanguagesActivity_.class, started.intent);
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // The row index comes from the same sorted language list the adapter shows, so scrolling
        // to it and waiting for its holder finds the Hungarian row.
        int hu = LanguageSelection.getSortedLanguages(list).indexOf(LanguageSelection.HU);
        rows.scrollToPosition(hu);
        assertTrue(AppRun.runUntil(() -> rows.findViewHolderForAdapterPosition(hu) != null, 3000));
        rows.findViewHolderForAdapterPosition(hu).itemView.performClick();

        assertTrue(AppRun.runUntil(list::isFinishing, 5000));
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        // Choosing Hungarian sends languageCode "hu" to the profile, switches the app locale and
        // the resources' configuration, and returns RESULT_OK under the settings' request code.
        assertEquals("hu", ApiStandIn.last("PUT", "/profile/language").param("languageCode"));
        assertEquals("hu", app.getAppLocale());
        assertEquals("hu", app.getResources().getConfiguration().locale.getLanguage());
        assertEquals(SettingsActivity.LANGUAGES_REQUEST_CODE, started.requestCode);
    }

    @Test
    public void theCurrentLanguageJustClosesTheList() {
        // With English already active, its row shows the check mark, and tapping it closes the
        // list without a PUT.
        app.changeLocale("en");
        LanguagesActivity_ list = open(LanguagesActivity_.class, LanguagesActivity_.intent(app).get());
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        int en = LanguageSelection.getSortedLanguages(list).indexOf(LanguageSelection.EN);
        rows.scrollToPosition(en);
        assertTrue(AppRun.runUntil(() -> rows.findViewHolderForAdapterPosition(en) != null, 3000));
        assertEquals(View.VISIBLE, rows.findViewHolderForAdapterPosition(en).itemView.findViewById(R.id.languageCheck).getVisibility());
        rows.findViewHolderForAdapterPosition(en).itemView.performClick();
        assertTrue(list.isFinishing());
        assertNull(ApiStandIn.last("PUT", "/profile/language"));
    }

    @Test
    public void devHostShowsTheFragmentItsExtraNames() {
        FragmentActivityDEV_ library = open(FragmentActivityDEV_.class,
                FragmentActivityDEV_.intent(app).fragmentType(FragmentActivityDEV.FragmentType.LIBRARY).get());
        // The fragmentType extra decides which fragment the dev host puts in its container.
        assertTrue(library.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof LibraryFragment_);
        FragmentActivityDEV_ profile = open(FragmentActivityDEV_.class, FragmentActivityDEV_.intent(app)
                .fragmentType(FragmentActivityDEV.FragmentType.PROFILE).userDTO(app.getCurrentUser()).get());
        assertTrue(profile.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof ProfileFragment_);
        // After 1500 ms the profile page given a userDTO must have asked exactly once for that
        // user's profile.
        AppRun.runUntil(() -> false, 1500);
        assertEquals(1, ApiStandIn.requests("GET", "/users/" + app.getCurrentUser().getId() + "/profile").size());

        // Each page loads, as on the hub: the weekly lessons, the own progress, the notifications.
        assertTrue(AppRun.runUntil(() -> ApiStandIn.last("GET", "/lessons/weekly") != null, 5000));
        // Without a userDTO the profile page shows the signed-in user's own progress, which must
        // include "Level 2 · 340 XP".
        FragmentActivityDEV_ own = open(FragmentActivityDEV_.class, FragmentActivityDEV_.intent(app).fragmentType(FragmentActivityDEV.FragmentType.PROFILE).get());
        assertTrue(AppRun.runUntil(() -> AppRun.texts(own).contains("Level 2 · 340 XP"), 10000));
        FragmentActivityDEV_ notifications = open(FragmentActivityDEV_.class, FragmentActivityDEV_.intent(app).fragmentType(FragmentActivityDEV.FragmentType.NOTIFICATIONS).get());
        assertTrue(AppRun.runUntil(() -> AppRun.texts(notifications).contains("Bela finished a lesson."), 10000));
    }

    @Test
    public void testLauncherStartsTheLessonWithTheTypedNumber() {
        // The typed 102 goes to the debug tests request as lessonIds and to the lesson intent as
        // its id, with START_FROM_CONTENT_START set.
        TestTestActivity_ launcher = open(TestTestActivity_.class, TestTestActivity_.intent(app).get());
        ((EditText) launcher.findViewById(R.id.testNumber)).setText("102");
        launcher.findViewById(R.id.startTests).performClick();

        Intent lesson = next(launcher);
        assertEquals(ContentActivity_.class.getName(), lesson.getComponent().getClassName());
        assertEquals(102, lesson.getIntExtra(ContentActivity_.ID_EXTRA, 0));
        assertTrue(lesson.getBooleanExtra(ContentActivity_.START_FROM_CONTENT_START_EXTRA, false));
        assertEquals("102", ApiStandIn.last("GET", "/debug/tests").param("lessonIds"));
    }

    @Test
    public void testLauncherWithoutANumberStartsAllTestsAndStandaloneSkipsTheTheory() {
        TestTestActivity_ launcher = open(TestTestActivity_.class, TestTestActivity_.intent(app).get());
        launcher.findViewById(R.id.startStandaloneTests).performClick();

        Intent lesson = next(launcher);
        assertNull(ApiStandIn.last("GET", "/debug/tests").param("lessonIds"));
        assertFalse(lesson.getBooleanExtra(ContentActivity_.START_FROM_CONTENT_START_EXTRA, true));
        LessonDTO all = (LessonDTO) lesson.getSerializableExtra(ContentActivity_.LESSON_EXTRA);
        int tests = 0;
        for (JsonElement e : ApiStandIn.data().getAsJsonArray("lessons")) {
            tests += e.getAsJsonObject().has("tests") ? e.getAsJsonObject().getAsJsonArray("tests").size() : 0;
        }
        assertEquals(tests, all.getTests().size());
    }
}
