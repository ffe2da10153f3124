package com.application.xeropan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.application.xeropan.android.XeropanApplication;
import com.application.xeropan.fragments.StartFragment;
import com.application.xeropan.fragments.StartFragmentTest;
import com.application.xeropan.fragments.UxProfileLoginFragment;
import com.application.xeropan.game.GameActivity_;
import com.application.xeropan.models.enums.LessonType;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import stubs.api.ApiStandIn;
import stubs.api.Recorded;

/** Sign-in of an existing user with Facebook or Google (stand-ins of the sign-in services), then the server login. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private XeropanApplication app;

    @Before
    public void api() throws Exception {
        AppRun.api();
        ApiStandIn.setEuropeanCountry(false);
        app = (XeropanApplication) RuntimeEnvironment.getApplication();
    }

    private static Intent launcher() {
        // The intent the home screen's launcher would send to open the app.
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity_.class);
    }

    /** The start screen's sign-in buttons (behind "already registered? sign in"). */
    private static View signInButtons(SplashActivity_ splash) {
        // Waits up to 20 s for the splash to place StartFragment in loginFragment before touching
        // its views.
        assertTrue(AppRun.runUntil(() -> splash.getSupportFragmentManager().findFragmentById(R.id.loginFragment)
                instanceof StartFragment, 20000));
        StartFragmentTest.settle();
        View start = splash.getSupportFragmentManager().findFragmentById(R.id.loginFragment).getView();
        // Returns the fragment's root, where the caller then looks up the provider button.
        StartFragmentTest.tapHint(start, R.id.newStartButton);
        return start;
    }

    @Test
    public void facebookSignInLogsTheExistingUserInAndOpensTheIslandHub() {
        app.getSettings().setChosenLevel(2); // this device had a user before, who logged out
        SplashActivity_ splash = Robolectric.buildActivity(SplashActivity_.class, launcher()).setup().get();
        StartFragmentTest.tap(signInButtons(splash), R.id.uxFacebookLoginButton);

        Intent[] game = new Intent[1];
        // Signing in must end on the island hub, the game activity.
        assertTrue(AppRun.runUntil(() -> (game[0] = shadowOf(splash).getNextStartedActivity()) != null, 20000));
        assertEquals(GameActivity_.class.getName(), game[0].getComponent().getClassName());
        Recorded login = ApiStandIn.last("POST", "/login");
        assertEquals("facebook", login.param("provider"));
        assertEquals("local-facebook-access-token", login.param("token"));
        assertEquals("token-anna", app.getAccessToken());
        assertEquals("Anna", app.getCurrentUser().getName());
    }

    @Test
    public void googleSignInOnAFreshDeviceRegistersTheAccountAndOpensTheIslandHub() {
        SplashActivity_ splash = Robolectric.buildActivity(SplashActivity_.class, launcher()).setup().get();
        StartFragmentTest.tap(signInButtons(splash), R.id.uxGoogleLoginButton);
        IntentForResult[] chooser = new IntentForResult[1];
        assertTrue(AppRun.runUntil(() -> (chooser[0] = shadowOf(splash).getNextStartedActivityForResult()) != null, 20000));
        // Runs the chooser intent in a real SignInHubActivity, then hands its result code and data
        // back to the splash that asked for it.
        Activity hub = Robolectric.buildActivity(SignInHubActivity.class, chooser[0].intent).setup().get();
        shadowOf(splash).receiveResult(chooser[0].intent, shadowOf(hub).getResultCode(), shadowOf(hub).getResultIntent());

        assertTrue(AppRun.runUntil(() -> app.getCurrentUser() != null, 20000));
        Recorded login = ApiStandIn.last("POST", "/login");
        assertEquals("google", login.param("provider"));
        assertEquals("local.tester@example.com", login.param("email"));
        assertTrue(app.getCurrentUser().isRegistered());
        Intent[] game = new Intent[1];
        assertTrue(AppRun.runUntil(() -> (game[0] = shadowOf(splash).getNextStartedActivity()) != null, 20000));
        assertEquals(GameActivity_.class.getName(), game[0].getComponent().getClassName());
    }

    /**
     * Searches depth first through the fragments and their child managers for a login panel whose
     * footer text is actually shown. Fragments that are not added are skipped. It returns null
     * when nothing is found, which the callers poll on.
     */
    private static UxProfileLoginFragment loginPanel(FragmentManager manager) {
        for (Fragment fragment : manager.getFragments()) {
            UxProfileLoginFragment found = fragment instanceof UxProfileLoginFragment && fragment.getView() != null
                    && fragment.getView().findViewById(R.id.footerText).isShown()
                    ? (UxProfileLoginFragment) fragment : fragment.isAdded() ? loginPanel(fragment.getChildFragmentManager()) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void profileLoginPanelsWhyLogInScreenLinksTheUsersAccountToFacebook() {
        // With a token and a chosen level already stored, the splash moves straight on to the
        // game.
        app.setAccessToken("token-anna");
        app.getSettings().setChosenLevel(1);
        SplashActivity_ splash = Robolectric.buildActivity(SplashActivity_.class, launcher().putExtra("openKey", 1)).setup().get();
        Intent[] next = new Intent[1];
        assertTrue(AppRun.runUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null, 20000));
        GameActivity_ game = Robolectric.buildActivity(GameActivity_.class, next[0]).setup().get();
        UxProfileLoginFragment[] panel = new UxProfileLoginFragment[1];
        // Clicks the profile tab on every poll, because the panel may appear only after the
        // profile data loads.
        assertTrue(AppRun.runUntil(() -> {
            game.findViewById(R.id.bottomBarProfile).performClick();
            return (panel[0] = loginPanel(game.getSupportFragmentManager())) != null;
        }, 20000));
        // The account is not yet linked to any provider.
        assertTrue(!app.getCurrentUser().isRegisteredWithProvider());
        linkFacebookThroughWhyLogIn(game, panel[0]);
    }

    /** The panel's text opens the "why log in" screen; its Facebook choice, passed back by the host, links the account. */
    private void linkFacebookThroughWhyLogIn(Activity host, UxProfileLoginFragment panel) {
        panel.getView().findViewById(R.id.footerText).performClick();
        // The footer click must start the why-log-in screen for a result, with a positive
        // containerHeight extra.
        IntentForResult why = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(NewLoginDescribeActivity_.class.getName(), why.intent.getComponent().getClassName());
        assertTrue(why.intent.getIntExtra("containerHeight", 0) > 0);
        NewLoginDescribeActivity_ describe = Robolectric.buildActivity(NewLoginDescribeActivity_.class, why.intent).setup().get();
        describe.findViewById(R.id.facebookLoginButton).findViewById(R.id.loginButtonRoot).performClick();
        // The host receives the describe screen's result, which carries the Facebook choice and
        // makes the host run the Facebook link.
        shadowOf(host).receiveResult(why.intent, shadowOf(describe).getResultCode(), shadowOf(describe).getResultIntent());
        assertTrue(AppRun.runUntil(() -> app.getCurrentUser().isRegisteredWithProvider(), 20000));
        Recorded login = ApiStandIn.last("POST", "/login");
        assertEquals("token-anna", login.header("Auth-Token"));
        assertNotNull(ApiStandIn.accountByToken("token-anna").getAsJsonObject("user").get("facebookId"));
    }

    @Test
    public void evaluationLoginPanelsWhyLogInScreenLinksTheUsersAccountToFacebook() {
        // Signs in through ContentActivityTest's helper, then plays and answers a lesson, after
        // which the evaluation shows the login panel.
        ContentActivityTest.signIn(false, false);
        ContentActivity_ player = ContentActivityTest.play(103, LessonType.LESSON);
        ContentActivityTest.answer(player, "bus");
        UxProfileLoginFragment[] panel = new UxProfileLoginFragment[1];
        assertTrue(AppRun.runUntil(() -> (panel[0] = loginPanel(player.getSupportFragmentManager())) != null, 20000));
        linkFacebookThroughWhyLogIn(player, panel[0]);
    }

    @Test
    public void whyLogInScreenReturnsTheChosenProvider() {
        // The containerHeight extra is given directly, because no host screen starts this activity
        // here.
        Intent describe = new Intent(app, NewLoginDescribeActivity_.class).putExtra("containerHeight", 120);
        NewLoginDescribeActivity_ facebook = Robolectric.buildActivity(NewLoginDescribeActivity_.class, describe).setup().get();
        facebook.findViewById(R.id.facebookLoginButton).findViewById(R.id.loginButtonRoot).performClick();
        // Choosing Facebook finishes the screen with RESULT_FACEBOOK_CLICKED.
        assertTrue(facebook.isFinishing());
        assertEquals(NewLoginDescribeActivity.RESULT_FACEBOOK_CLICKED, shadowOf(facebook).getResultCode());

        // Reuses the same intent for a second instance, so each provider's button is checked on a
        // fresh screen.
        NewLoginDescribeActivity_ google = Robolectric.buildActivity(NewLoginDescribeActivity_.class, describe).setup().get();
        google.findViewById(R.id.googleLoginButton).findViewById(R.id.loginButtonRoot).performClick();
        assertEquals(NewLoginDescribeActivity.RESULT_GOOGLE_CLICKED, shadowOf(google).getResultCode());
    }
}
