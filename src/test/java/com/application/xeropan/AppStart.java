package com.application.xeropan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubs.api.ApiStandIn;

/**
 * The start command (mvn test -Pstart; default test runs leave it out): starts the app from its launcher
 * activity with the API stand-in, follows the screens it opens, prints the texts of the screen it reaches and
 * saves a picture of it as target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppRun.api();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity_.class);
        Activity activity = Robolectric.buildActivity(SplashActivity_.class, launcher).setup().get();
        for (int hop = 0; hop < 3; hop++) {
            settle(activity);
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null || next.getComponent() == null) {
                break;
            }
            System.out.println("opens " + next.getComponent().getShortClassName());
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(type, next).setup().get();
        }
        System.out.println("screen: " + activity.getClass().getSimpleName());
        for (String text : AppRun.texts(activity)) {
            System.out.println("  " + text);
        }
        System.out.println("API stand-in received: " + ApiStandIn.requests());
        File png = new File(System.getProperty("xeropan.target", "target"), "start-screen.png");
        AppRun.savePng(activity, png);
        System.out.println("picture: " + png);
    }

    /** Runs the app until its screen and the requests it sends stay the same for two seconds (one minute at most). */
    private static void settle(Activity activity) {
        String last = "";
        int stable = 0;
        long end = System.currentTimeMillis() + 60000;
        while (stable < 40 && System.currentTimeMillis() < end) {
            AppRun.runUntil(() -> false, 0);
            String state = ApiStandIn.requests().size() + " " + AppRun.texts(activity);
            stable = state.equals(last) ? stable + 1 : 0;
            last = state;
        }
    }
}
