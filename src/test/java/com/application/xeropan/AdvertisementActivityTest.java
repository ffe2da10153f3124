package com.application.xeropan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.application.xeropan.android.XeropanApplication;
import com.application.xeropan.views.ButtonView;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.api.ApiStandIn;

/** The ad break: the ad stand-in loads no ad, so the app's own PRO promotion shows. */
@RunWith(RobolectricTestRunner.class)
public class AdvertisementActivityTest {

    @Before
    public void api() throws Exception {
        AppRun.api();
    }

    static AdvertisementActivity_ start(XeropanApplication app) {
        return Robolectric.buildActivity(AdvertisementActivity_.class, AdvertisementActivity_.intent(app).get()).setup().get();
    }

    @Test
    public void noAdShowsTheSelfPromotionAndAfterTheCountdownTheProButtonAsksForTheShop() {
        AdvertisementActivity_ ad = start(AppRun.signIn("token-anna"));
        View promotion = ad.findViewById(R.id.selfAdvertisementView);
        View proButton = ad.findViewById(R.id.proButton);
        assertTrue(AppRun.runUntil(() -> AppRun.texts(ad).contains(ad.getString(R.string.advertisement_self_title)), 3000));
        assertEquals(View.VISIBLE, promotion.getVisibility());
        assertFalse(proButton.isShown() || ad.findViewById(R.id.closeHint).isShown());
        ad.onBackPressed();
        assertFalse(ad.isFinishing());

        assertTrue(AppRun.runUntil(() -> proButton.isShown(), 8000));
        assertTrue(ad.findViewById(R.id.closeHint).isShown());
        // The button is titled with the best offer's price from the shop.
        assertTrue(AppRun.runUntil(() -> "Try it free, then $0.42 / month".equals(((ButtonView) proButton).getText()), 8000));
        proButton.performClick();
        assertTrue(AppRun.runUntil(ad::isFinishing, 2000));
        assertEquals(Activity.RESULT_OK, shadowOf(ad).getResultCode());
        assertTrue(shadowOf(ad).getResultIntent().getBooleanExtra(AdvertisementActivity.GOTO_SHOP_EXTRA, false));
    }

    @Test
    public void proUserGetsNoProButtonAndBackClosesWithoutTheShop() {
        JsonObject payment = ApiStandIn.accountByToken("token-anna").getAsJsonObject("user").getAsJsonObject("state").getAsJsonObject("payment");
        payment.addProperty("proStatus", true);
        AdvertisementActivity_ ad = start(AppRun.signIn("token-anna"));

        assertTrue(AppRun.runUntil(() -> ad.findViewById(R.id.closeHint).isShown(), 8000));
        assertFalse(ad.findViewById(R.id.proButton).isShown());
        ad.onBackPressed();
        assertTrue(AppRun.runUntil(ad::isFinishing, 2000));
        assertFalse(shadowOf(ad).getResultIntent().getBooleanExtra(AdvertisementActivity.GOTO_SHOP_EXTRA, true));
    }
}
