package com.application.xeropan.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.StandInStore;
import com.application.xeropan.AppRun;
import com.application.xeropan.R;
import com.application.xeropan.android.XeropanApplication;
import com.application.xeropan.game.GameActivityTest;
import com.application.xeropan.game.GameActivity_;
import com.application.xeropan.shop.view.OpenWithProOfferDialogFragment_;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.api.ApiStandIn;

/** A tall screen, so that the whole shop page is on it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1800dp")
public class UxShopFragmentTest {

    @Before
    public void api() throws Exception {
        AppRun.api();
        // Reset runs before the SKU is added, so the reset cannot drop it.
        StandInStore.reset();
        // The 12-month best deal (with a free trial) costs $59.99 in the store; other ids get the placeholder.
        StandInStore.putSkuDetails(StandInStore.makeSkuDetails("pro_12_months", "subs", "$59.99", 59990000L, "USD", "P7D"));
    }

    @After
    public void close() {
        // closeAll first lets pending answers settle, then stops and destroys the activities, so
        // no late answer reaches the next test's app.
        GameActivityTest.closeAll();
    }

    /** Anna's start (saved token) through the splash to the island hub, with its PRO tab selected. */
    public static GameActivity_ shop() {
        XeropanApplication app = (XeropanApplication) RuntimeEnvironment.getApplication();
        app.setAccessToken("token-anna");
        app.getSettings().setChosenLevel(1);
        app.getSettings().setOnBoardingProOfferShown(true);
        // The empty consumer leaves the hub's intent without extras.
        GameActivity_ game = GameActivityTest.hubFromSplash(intent -> { });
        // The shop fragment and its view may not exist yet when the hub opens, so this polls for
        // up to 20 seconds before tab() and view() use them.
        assertTrue(AppRun.runUntil(() -> game.getShop() != null && game.getShop().getView() != null, 20000));
        // Page 3 of the hub's adapter is the shop page.
        tab(game, R.id.bottomBarPro, 3);
        assertTrue(game.getShop().isShopScreenVisible());
        return game;
    }

    /** Taps a bottom bar item and runs the pager's part of each frame until it has scrolled to the item's page. */
    public static void tab(GameActivity_ game, int item, int page) {
        ViewPager pager = game.findViewById(R.id.viewPager);
        assertTrue(AppRun.runUntil(() -> {
            // The click is repeated only while the pager is on another page; once it reaches the
            // page, the loop only scrolls.
            if (pager.getCurrentItem() != page) {
                // Tapped again while the hub's start still selects the island.
                game.findViewById(item).performClick();
            }
            // Only computeScroll moves the pager's scroller here, so without this call scrollX
            // would stay where the click left it.
            pager.computeScroll();
            // Both checks must pass: the current item switches at once, but a 1000-pixel-wide
            // pager is only settled on page 3 when scrollX reaches 3000.
            return pager.getCurrentItem() == page && pager.getScrollX() == page * pager.getWidth();
        }, 20000));
    }

    static View view(GameActivity_ game, int id) {
        // Ids in dialogs or in the bottom bar are not found here, because only the shop fragment's
        // view is searched.
        return game.getShop().getView().findViewById(id);
    }

    static boolean shown(GameActivity_ game, int id) {
        // Both INVISIBLE and GONE count as not shown, and parents are not checked.
        return view(game, id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void shopShowsTheApiProductsAtStorePricesAndTheMoreAboutProOffer() {
        GameActivity_ game = shop();
        View products = view(game, R.id.productsView);
        // $59.99 is the store price put in api(), so this waits until the product list has merged
        // the store's details.
        assertTrue(AppRun.runUntil(() -> AppRun.texts(products).contains("$59.99 charged every year"), 10000));
        assertNotNull(ApiStandIn.last("GET", "/products"));
        assertTrue(AppRun.texts(products).toString(), AppRun.texts(products).contains("$4.99 charged every month"));
        assertTrue(shown(game, R.id.freeTrialCancelHint));
        assertFalse(shown(game, R.id.buyProGradientView) || shown(game, R.id.alreadyProUserView));

        // More about PRO: the best deal alone, worded for its free trial, with the whole price in the fine print.
        view(game, R.id.moreAboutProButton).performClick();
        View offer = view(game, R.id.buyProGradientView);
        // The offer replaces the product list instead of being drawn over it.
        assertTrue(offer.getVisibility() == View.VISIBLE && products.getVisibility() == View.GONE);
        assertTrue(AppRun.runUntil(() -> AppRun.texts(offer).contains(game.getString(R.string.start_free_trial)), 5000));
        assertTrue(AppRun.texts(offer).toString(), AppRun.texts(offer).toString().contains("$59.99"));

        // Leaving the tab and coming back shows the base state again.
        tab(game, R.id.bottomBarLearning, 0);
        tab(game, R.id.bottomBarPro, 3);
        assertTrue(products.getVisibility() == View.VISIBLE && offer.getVisibility() == View.GONE);
    }

    @Test
    public void proUserSeesTheAlreadyProStateAndManagesTheSubscription() {
        // The account is changed before shop() so that the profile the splash loads already
        // carries PRO status.
        JsonObject payment = ApiStandIn.data().getAsJsonArray("accounts").get(0).getAsJsonObject()
                .getAsJsonObject("user").getAsJsonObject("state").getAsJsonObject("payment");
        payment.addProperty("proStatus", true);
        // With deepCopy, the user's productInfo and the products entry are separate JSON trees, so
        // changing one leaves the other unchanged.
        payment.add("productInfo", ApiStandIn.data().getAsJsonArray("products").get(1).deepCopy());
        GameActivity_ game = shop();

        assertTrue(AppRun.runUntil(() -> shown(game, R.id.alreadyProUserView), 5000));
        assertFalse(shown(game, R.id.productsView) || shown(game, R.id.buttonsContainer));
        view(game, R.id.alreadyProUserView).findViewById(R.id.manageSubscriptionButton).performClick();
        // The manage button's click is checked through the intent it started, whose data must name
        // the 12-month SKU.
        Intent store = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString(), store.getDataString().contains("pro_12_months"));
    }

    @Test
    public void islandExtraOfferOpensTheShopAndBuysTheBestDeal() {
        // This runs before shop(), so the products the app loads arrive without a trial.
        ApiStandIn.data().getAsJsonArray("products").get(1).getAsJsonObject().addProperty("trialPeriod", false);
        // The queued purchase carries the token that is asserted at the end of the test.
        StandInStore.setNextPurchase(StandInStore.makePurchase(RuntimeEnvironment.getApplication().getPackageName(), "pro_12_months", "offer-token"));
        GameActivity_ game = shop();
        tab(game, R.id.bottomBarLearning, 0);
        OpenWithProOfferDialogFragment_ dialog = (OpenWithProOfferDialogFragment_) OpenWithProOfferDialogFragment_.builder().build();
        dialog.show(game.getSupportFragmentManager(), "offer");
        // The condition is never true, so this just runs the main loop for 300 ms while the dialog
        // builds its view; the result is ignored.
        AppRun.runUntil(() -> false, 300);

        // Without a trial the button and the fine print offer the plain price.
        View shopButton = dialog.getView().findViewById(R.id.shopButton);
        assertTrue(AppRun.runUntil(() -> AppRun.texts(shopButton).contains(game.getString(R.string.onboarding_sales_cta_after_trial)), 10000));
        String finePrint = ((TextView) dialog.getView().findViewById(R.id.finePrintLabel)).getText().toString();
        assertTrue(finePrint, finePrint.contains("$59.99") && !finePrint.contains("Free trial"));

        // The click goes to the inner uxButtonRoot, not to the shopButton wrapper.
        shopButton.findViewById(R.id.uxButtonRoot).performClick();
        assertTrue(AppRun.runUntil(() -> ApiStandIn.last("POST", "/subscriptions/verify") != null, 10000));
        assertFalse(dialog.isAdded());
        assertTrue(game.getShop().isShopScreenVisible());
        JsonObject sent = ApiStandIn.last("POST", "/subscriptions/verify").json().getAsJsonObject();
        // The verify request tags the purchase with the place it came from, here the island's
        // extra offer.
        assertEquals("ISLAND_EXTRA_OFFER", sent.get("purchaseType").getAsString());
        assertEquals("offer-token", sent.getAsJsonObject("paymentToken").get("purchaseToken").getAsString());
    }
}
