/*
 * Tests ClassRoomOnboardingActivity_ for the class from class7a(). open() passes the class and a
 * joined flag as extras and runs the activity through setup. With joined false the screen starts
 * on the name chooser: it saves the typed name, joins the class, and then switches its container
 * to InterestChooserFragment. With joined true it shows the topic chooser, which sends the chosen
 * topic and then finishes.
 */
package com.application.xeropan.classroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.application.xeropan.AppRun;
import com.application.xeropan.ClassRoomOnboardingActivity_;
import com.application.xeropan.R;
import com.application.xeropan.android.XeropanApplication;
import com.application.xeropan.classroom.fragment.InterestChooserFragment;
import com.application.xeropan.classroom.view.OutlinedInput;
import com.google.gson.JsonArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.api.ApiStandIn;

/** Joining a class by its code: the name chooser, then the topic chooser. */
@RunWith(RobolectricTestRunner.class)
public class ClassRoomOnboardingActivityTest {

    @Before
    public void api() throws Exception {
        AppRun.api();
    }

    /**
     * Builds the intent with the classRoom and joined extras and takes the activity through the
     * Robolectric setup lifecycle.
     */
    private static ClassRoomOnboardingActivity_ open(XeropanApplication app, boolean joined) {
        return Robolectric.buildActivity(ClassRoomOnboardingActivity_.class, ClassRoomOnboardingActivity_.intent(app)
                .classRoom(ClassRoomPagerActivityTest.class7a()).joined(joined).get()).setup().get();
    }

    @Test
    public void theNameChooserSendsTheNameAndJoinsTheClass() {
        ClassRoomOnboardingActivity_ onboarding = open(AppRun.signIn("token-anna"), false);
        OutlinedInput name = onboarding.findViewById(R.id.nameInput);
        // The name field is prefilled with the signed-in account's name before the user types
        // anything.
        assertEquals("Anna", name.getText());
        name.getEditText().setText("Anna Kiss");
        // The tappable part of the continue button is its inner uxButtonRoot view, not the outer
        // view.
        onboarding.findViewById(R.id.continueButton).findViewById(R.id.uxButtonRoot).performClick();

        assertTrue(AppRun.runUntil(() -> onboarding.getSupportFragmentManager()
                .findFragmentById(R.id.onboardingFragmentContainer) instanceof InterestChooserFragment, 10000));
        // Continuing must save the new name, send a join request with userId 1, store a student
        // with externalId 1, and mark the account as a classroom member in ApiStandIn.
        assertEquals("Anna Kiss", ApiStandIn.last("PUT", "/profile/name").json().getAsJsonObject().get("name").getAsString());
        assertEquals("1", ApiStandIn.last("POST", "/classroom/classes/CLASS7A/join").param("userId"));
        assertEquals(1L, onboarding.app.getStudent().getExternalId());
        assertTrue(ApiStandIn.accountByToken("token-anna").getAsJsonObject("user").get("classroomMember").getAsBoolean());
    }

    @Test
    public void theTopicChooserSendsTheChosenTopicsAndCloses() {
        ClassRoomOnboardingActivity_ onboarding = open(ClassRoomPagerActivityTest.bela(), true);
        assertTrue(AppRun.runUntil(() -> AppRun.find(onboarding.getWindow().getDecorView(), "Travel") != null, 10000));
        View next = onboarding.findViewById(R.id.continueButton).findViewById(R.id.uxButtonRoot);
        // The continue button stays disabled until at least one topic is chosen.
        assertFalse(next.isEnabled());

        View travel = AppRun.find(onboarding.getWindow().getDecorView(), "Travel");
        // The text view showing "Travel" has no click listener itself. The loop climbs to the
        // nearest ancestor that has one, which is the view a real tap would trigger.
        while (!travel.hasOnClickListeners()) {
            travel = (View) travel.getParent();
        }
        travel.performClick();
        assertTrue(AppRun.runUntil(next::isEnabled, 2000));
        next.performClick();
        assertTrue(AppRun.runUntil(onboarding::isFinishing, 10000));
        // The student from bela() already has a food interest, yet the request carries only one
        // topic, travel.
        JsonArray sent = ApiStandIn.last("PUT", "/classroom/students/2/interests").json().getAsJsonObject().getAsJsonArray("interests");
        assertEquals(1, sent.size());
        assertEquals("travel", sent.get(0).getAsJsonObject().get("topic").getAsString());
        // The chooser-shown flag in settings is polled, because it may be written after the screen
        // has started finishing.
        assertTrue(AppRun.runUntil(onboarding.app.getSettings()::isClassroomInterestChooserShown, 5000));
    }
}
