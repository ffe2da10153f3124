package com.application.xeropan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.application.xeropan.fragments.StartFragment;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.api.ApiStandIn;
import stubs.api.Recorded;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void api() throws Exception {
        AppRun.api();
    }

    private SplashActivity_ launch() {
        // A MAIN intent with the LAUNCHER category, aimed at the generated splash activity.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity_.class);
        return Robolectric.buildActivity(SplashActivity_.class, launcher).setup().get();
    }

    private static List<String> paths() {
        // Each recorded request becomes "METHOD path" in the order it was made, so indexOf shows
        // which came first.
        return ApiStandIn.requests().stream().map(r -> r.method() + " " + r.path()).collect(Collectors.toList());
    }

    @Test
    public void newUserGoesThroughTheChecksToTheOnboarding() {
        SplashActivity_ splash = launch();

        assertTrue(AppRun.runUntil(() -> splash.getSupportFragmentManager().findFragmentById(R.id.loginFragment)
                instanceof StartFragment, 20000));
        List<String> paths = paths();
        assertTrue(paths.toString(), paths.contains("GET /app/country-check"));
        int update = paths.indexOf("POST /app/update-check");
        int classify = paths.indexOf("POST /visitors/classify");
        // Both requests must be present (indexOf gives -1 for a missing one), and the
        // classification must come after the update check.
        assertTrue(paths.toString(), update >= 0 && classify > update);
        Recorded classification = ApiStandIn.last("POST", "/visitors/classify");
        // The classification must send the app's own Android ID.
        assertEquals(splash.app.getAndroidId(), classification.param("androidId"));
    }

    @Test
    public void requiredUpdateShowsTheUpdatePanelAndItsButtonOpensTheStore() {
        ApiStandIn.setUpdateRequired(true);
        SplashActivity_ splash = launch();

        View panel = splash.findViewById(R.id.updateContainer);
        assertTrue(AppRun.runUntil(() -> panel.getVisibility() == View.VISIBLE, 20000));
        assertTrue(ApiStandIn.requests("POST", "/visitors/classify").isEmpty());
        Fragment start = splash.getSupportFragmentManager().findFragmentById(R.id.loginFragment);
        assertTrue(start == null);

        splash.findViewById(R.id.updateButton).performClick();
        Intent store = shadowOf(splash).getNextStartedActivity();
        assertNotNull(store);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
    }
}
