/*
 * Drives the shop page's PRO purchase under Robolectric, with billing answered by StandInStore and
 * the web API by ApiStandIn. Each test opens the shop through UxShopFragmentTest.shop(), starts a
 * purchase or a billing event, and polls with AppRun.runUntil until the app reacts. It then checks
 * the POST /subscriptions/verify requests that ApiStandIn recorded, the current user's PRO flag,
 * the acknowledgement and the dialogs shown. Verification passes only for tokens the test
 * registered with ApiStandIn.addVerifiedPurchaseToken before the request.
 */
package com.application.xeropan.shop.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.StandInStore;
import com.application.xeropan.AppRun;
import com.application.xeropan.R;
import com.application.xeropan.fragments.UxShopFragmentTest;
import com.application.xeropan.game.GameActivityTest;
import com.application.xeropan.game.GameActivity_;
import com.application.xeropan.models.enums.UserActionType;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubs.api.ApiStandIn;
import stubs.api.Recorded;

/** Buying PRO from the island hub's shop page; the store is the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1800dp")
public class SubscriptionComponentTest {

    /**
     * AppRun.api() and StandInStore.reset() run before each test so no token, purchase or request
     * carries over. The single SKU must match what the tests expect: buy() waits for "$59.99
     * charged every year", and the verify body must carry 59.99 USD. That price is 59990000 micros
     * / 1,000,000 = 59.99.
     */
    @Before
    public void api() throws Exception {
        AppRun.api();
        StandInStore.reset();
        StandInStore.putSkuDetails(StandInStore.makeSkuDetails("pro_12_months", "subs", "$59.99", 59990000L, "USD", "P7D"));
    }

    @After
    public void close() {
        GameActivityTest.closeAll();
    }

    /**
     * With a null token no next purchase is queued, so the store's flow ends without a purchase.
     * The card is clicked only after its price text appears, within 10000 ms, which means the SKU
     * details have loaded first.
     */
    static void buy(GameActivity_ game, String token) {
        if (token != null) {
            StandInStore.setNextPurchase(StandInStore.makePurchase(game.getPackageName(), "pro_12_months", token));
        }
        View card = game.getShop().getView().findViewById(R.id.cardTwo);
        assertTrue(AppRun.runUntil(() -> AppRun.texts(card).contains("$59.99 charged every year"), 10000));
        card.findViewById(R.id.cardRoot).performClick();
    }

    /**
     * The null check lets runUntil poll before any user has been loaded.
     */
    static boolean pro(GameActivity_ game) {
        return game.app.getCurrentUser() != null && game.app.getCurrentUser().isPro();
    }

    /**
     * index counts the verify requests in the order the app sent them, so 0 is the first and 1 the
     * retry.
     */
    static JsonObject verified(int index) {
        return ApiStandIn.requests("POST", "/subscriptions/verify").get(index).json().getAsJsonObject();
    }

    @Test
    public void boughtProIsVerifiedAndMakesTheUserPro() {
        // The token is registered before the purchase so the first verify call already succeeds.
        ApiStandIn.addVerifiedPurchaseToken("token-1");
        GameActivity_ game = UxShopFragmentTest.shop();
        buy(game, "token-1");

        assertTrue(AppRun.runUntil(() -> pro(game), 10000));
        JsonObject sent = verified(0);
        assertEquals("token-1", sent.getAsJsonObject("paymentToken").get("purchaseToken").getAsString());
        assertEquals("pro_12_months", sent.getAsJsonObject("paymentToken").get("productId").getAsString());
        assertEquals(59.99, sent.get("price").getAsDouble(), 0.001);
        assertEquals("USD", sent.get("currency").getAsString());
        assertEquals("SHOP", sent.get("purchaseType").getAsString());
        // The purchase is acknowledged in the store only after the server accepted it.
        assertTrue(StandInStore.isAcknowledged("token-1"));
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        assertTrue(((TextView) popup.findViewById(R.id.message)).getText().toString().contains("ANNA01"));
        assertTrue(AppRun.runUntil(() -> game.getShop().getView().findViewById(R.id.alreadyProUserView).getVisibility() == View.VISIBLE, 5000));
    }

    @Test
    public void unpaidByDefaultAndARejectedPurchaseCanBeVerifiedAgain() {
        GameActivity_ game = UxShopFragmentTest.shop();
        // The store's purchase flow ends cancelled: nothing to verify, still not PRO.
        buy(game, null);
        // The condition is never true, so this just lets 1000 ms of app work run. Any verify
        // request would be recorded before the emptiness check.
        AppRun.runUntil(() -> false, 1000);
        assertTrue(ApiStandIn.requests("POST", "/subscriptions/verify").isEmpty());
        assertFalse(pro(game));

        // A purchase the server does not accept: the error dialog, no PRO; its retry asks again.
        buy(game, "token-2");
        assertTrue(AppRun.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 10000));
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        // Exactly one request: the rejected token-2. The cancelled attempt sent none.
        assertEquals(1, ApiStandIn.requests("POST", "/subscriptions/verify").size());
        assertFalse(pro(game));
        // The token becomes valid only after the rejection, so the dialog's positive button
        // re-sends the same purchase and this second request, verified(1), succeeds.
        ApiStandIn.addVerifiedPurchaseToken("token-2");
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppRun.runUntil(() -> pro(game), 10000));
        assertEquals("token-2", verified(1).getAsJsonObject("paymentToken").get("purchaseToken").getAsString());
    }

    @Test
    public void ownedPurchasesNotYetAcknowledgedAreVerifiedWhenBillingConnects() throws Exception {
        // The SUBS purchase has no acknowledged flag, so connecting billing alone must verify it,
        // without any click.
        StandInStore.addOwnedPurchase(BillingClient.SkuType.SUBS,
                StandInStore.makePurchase(RuntimeEnvironment.getApplication().getPackageName(), "pro_12_months", "owned-token"));
        // One verified and acknowledged earlier is not sent again (its success popup would show on every start).
        StandInStore.addOwnedPurchase(BillingClient.SkuType.INAPP, new Purchase(
                "{\"productId\":\"pro_1_month\",\"purchaseToken\":\"old-token\",\"acknowledged\":true}", "signature"));
        ApiStandIn.addVerifiedPurchaseToken("owned-token");
        GameActivity_ game = UxShopFragmentTest.shop();

        assertTrue(AppRun.runUntil(() -> pro(game), 10000));
        JsonObject sent = verified(0);
        assertEquals("owned-token", sent.getAsJsonObject("paymentToken").get("purchaseToken").getAsString());
        // An owned purchase is sent without a price, unlike one bought in the shop.
        assertFalse(sent.has("price"));
        // One request only: the acknowledged INAPP purchase is skipped.
        assertEquals(1, ApiStandIn.requests("POST", "/subscriptions/verify").size());
    }

    @Test
    public void storeUnavailableShowsThePlayErrorPopupAndNoProducts() {
        // Billing setup fails, so the Play error popup must appear and the product list is never
        // requested.
        StandInStore.setSetupResponseCode(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE);
        GameActivity_ game = UxShopFragmentTest.shop();

        assertTrue(AppRun.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000));
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.title);
        assertEquals(game.getString(R.string.play_service_error_popup_title), title.getText().toString());
        assertNull(ApiStandIn.last("GET", "/products"));
    }

    @Test
    public void proPopupSalesFlowShowsTheLibraryBannerThatOpensTheShop() {
        GameActivity_ game = UxShopFragmentTest.shop();
        // Tab 1 of the skills bar holds the PRO banner, which stays hidden until the sales flow
        // runs.
        UxShopFragmentTest.tab(game, R.id.bottomBarSkills, 1);
        View banner = game.findViewById(R.id.proBanner);
        assertFalse(banner.isShown());

        // A one-element array lets the anonymous callback set the flag from inside.
        boolean[] done = new boolean[1];
        game.getShop().getBaseSubscriptionComponent().triggerProPopupSalesFlow(UserActionType.USER_ACTION_OPEN_PRO_FUNCTION_POPUP,
                new SubscriptionComponent.TriggerProPopupSalesFlowCallback() {
                    @Override
                    public void onSuccess() {
                        done[0] = true;
                    }

                    @Override
                    public void onFail() {
                    }
                });
        // Both the callback and the banner are awaited. The banner shows once the user action
        // below is posted, which gives a non-PRO user the proBanner state.
        assertTrue(AppRun.runUntil(() -> done[0] && banner.isShown(), 10000));
        Recorded action = ApiStandIn.last("POST", "/user-actions");
        assertEquals("open_pro_function_popup", action.param("action"));

        banner.findViewById(R.id.proBannerRoot).performClick();
        assertTrue(AppRun.runUntil(() -> game.getShop().isShopScreenVisible(), 5000));
    }
}
