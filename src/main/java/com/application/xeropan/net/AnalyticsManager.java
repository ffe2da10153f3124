/*
 * Sends analytics events to several services at once: the Google Analytics tracker, Firebase, the
 * Facebook event logger and, for purchases, Kochava. trackEvent sends a CTAEvent's category,
 * action and label to Google Analytics, Firebase and Facebook. trackIap turns a store SKU into a
 * Google Analytics purchase hit and, for products with a trial, also reports a start-trial event.
 * All of these reach the services through the injected application, which supplies the loggers,
 * the default tracker and the current user. Most calls to a service are wrapped in try blocks so
 * one failing service does not stop the next.
 */
package com.application.xeropan.net;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.SkuDetails;
import com.application.xeropan.android.XeropanApplication;
import com.application.xeropan.models.dto.ProductInfoDTO;
import com.application.xeropan.models.dto.SubscriptionPurchaseDTO;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import java.math.BigDecimal;
import java.util.Currency;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.UiThread;

@EBean(scope = EBean.Scope.Singleton)
public class AnalyticsManager {

    /**
     * Keys for the Firebase bundle built in trackEvent.
     */
    private static final String USER_ID =  "user_id";
    private static final String CATEGORY =  "category";
    private static final String ACTION =  "action";
    private static final String LABEL =  "label";
    private static final String VALUE =  "value";
    /**
     * Injected by the annotation framework, which sets it in the generated subclass's init_; every
     * method below dereferences it, so it must be set before any call.
     */
    @App
    XeropanApplication app;

    /**
     * Marked to run on the UI thread because a Toast can only be shown there; the generated
     * subclass posts the call through the UI executor.
     */
    @UiThread
    void log(String tag, String message) {
        Log.d(tag, message);
        Toast.makeText(app, "["+tag+"] "+message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Sends a Facebook event with the app locale attached under "language"; callers in this class
     * wrap it in a try block.
     */
    public void logCustomEvent(String name) {
        Bundle params = new Bundle();
        params.putString("language", app.getAppLocale());
        app.getFacebookLogger().logEvent(name, params);
    }

    /**
     * Reports one purchase to Facebook, Firebase and Kochava, in that order, all with the same
     * name, id, currency and price. An invalid currency code makes Currency.getInstance throw; the
     * catch skips only the Facebook call, so Firebase and Kochava still get the event. The Kochava
     * call has no try block, so an exception there reaches the caller.
     */
    @SuppressLint("CheckResult")
    public void logPurchaseEvent(String name, String id, String currency, double price) {
        Bundle facebookParams = new Bundle();
        facebookParams.putString("fb_content", name);
        facebookParams.putString("fb_content_id", id);
        facebookParams.putString("fb_content_type",
            "purchase_manually_recorded");
        facebookParams.putString("fb_currency", currency);
        try {
            // BigDecimal.valueOf goes through Double.toString, so a price of 4.99 becomes exactly
            // 4.99 rather than its binary expansion.
            app.getFacebookLogger().logPurchase(BigDecimal.valueOf(price), Currency.getInstance(currency), facebookParams);
        } catch (Exception ex) {
        }
        Bundle firebaseParams = new Bundle();
        firebaseParams.putString("item_id", id);
        firebaseParams.putString("item_name", name);
        firebaseParams.putDouble("price", price);
        firebaseParams.putDouble("value", price);
        firebaseParams.putString("currency", currency);
        firebaseParams.putString("content_type",
            "purchase_manually_recorded");
        // Quantity is stored as the string "1", not a number.
        firebaseParams.putString("quantity", "1");
        try {
            app.getFirebaseAnalytics()
                    .logEvent("purchase", firebaseParams);
        } catch (Exception e) {

        }
        Log.d("KOCHAVA_EVENT", "Log purchase");
        com.kochava.base.Tracker.sendEvent(new com.kochava.base.Tracker.Event(6)
                .setPrice(price)
                .setName(name)
                .setCurrency(currency));
    }

    /**
     * Reports a trial start to Facebook as "StartTrial", with the price as the value to sum, and
     * to Firebase under the enum name "START_TRIAL". The product's analytic key serves as the
     * content and item id.
     */
    private void logStartTrialEvent(ProductInfoDTO productInfoDTO, String currency, double price){
        Bundle facebookParams = new Bundle();
        facebookParams.putString("fb_content", productInfoDTO.getName());
        facebookParams.putString("fb_content_id", productInfoDTO.getAnalyticKey());
        facebookParams.putString("fb_content_type",
                "start_trial_manually_recorded");
        facebookParams.putString("fb_currency", currency);
        try {
            app.getFacebookLogger().logEvent("StartTrial", price, facebookParams);
        } catch (Exception ex) {
        }
        Bundle firebaseParams = new Bundle();
        firebaseParams.putString("item_id", productInfoDTO.getAnalyticKey());
        firebaseParams.putString("item_name", productInfoDTO.getName());
        firebaseParams.putDouble("price", price);
        firebaseParams.putDouble("value", price);
        firebaseParams.putString("currency", currency);
        firebaseParams.putString("content_type",
                "start_trial_manually_recorded");
        firebaseParams.putString("quantity", "1");
        try {
            app.getFirebaseAnalytics()
                    .logEvent(CTAEvent.START_TRIAL.name(), firebaseParams);
        } catch (Exception e) {

        }
    }

    /**
     * Builds a Google Analytics purchase hit carrying one product and the store transaction id,
     * sent as a screen view. The price is converted from micros, for example 4990000 becomes 4.99.
     */
    public void trackIap(ProductInfoDTO product, SkuDetails skuDetails, SubscriptionPurchaseDTO subscriptionPurchaseDTO) {
        // price is reported in micros
        double price = skuDetails.getPriceAmountMicros() / 1000000.0;
        Product promotion1 = new Product();
        promotion1.setId(product.getAnalyticKey());
        promotion1.setName(product.getName());
        promotion1.setBrand("Xeropan");
        promotion1.setPrice(price);
        promotion1.setQuantity(1);
        ProductAction action = new ProductAction("purchase");
        action.setTransactionId(subscriptionPurchaseDTO.getTransactionId());
        HitBuilders.HitBuilder<HitBuilders.ScreenViewBuilder> productBuilder = new HitBuilders.ScreenViewBuilder();
        productBuilder.addProduct(promotion1);
        productBuilder.setProductAction(action);
        Tracker tracker = app.getDefaultTracker();
        // Values set on the tracker stay on it for later hits, so this screen name and currency
        // also apply to whatever is sent next through the shared default tracker.
        tracker.setScreenName("transaction");
        tracker.set("&cu", skuDetails.getPriceCurrencyCode());
        tracker.send(productBuilder.build());
        // The trial event reuses the converted price and the SKU's currency code.
        if (product.hasTrialPeriod()) {
            logStartTrialEvent(product, skuDetails.getPriceCurrencyCode(), price);
        }
    }

    /**
     * A value of 0 means no value is sent.
     */
    public void trackEvent(CTAEvent CTAEvent) {
        trackEvent(CTAEvent, 0);
    }

    /**
     * Sends the event to Google Analytics, then Firebase, then Facebook. The user id is added when
     * a user is logged in. Zero doubles as "no value", so a real value of 0 can never be reported.
     */
    public void trackEvent(CTAEvent CTAEvent, int value) {
        Tracker mTracker = app.getDefaultTracker();

        if(app.getCurrentUser() != null ) {
            // The user id is set on the tracker itself, so it stays on later hits from this
            // tracker as well.
            mTracker.set("&uid", String.valueOf(app.getCurrentUser().getId()));
        }

        HitBuilders.EventBuilder event = new HitBuilders.EventBuilder();
        event.setCategory(CTAEvent.getCategory());
        event.setAction(CTAEvent.getAction());
        event.setLabel(CTAEvent.getLabel());
        if(value != 0) event.setValue(value);

        mTracker.send(event.build());

        Bundle params = new Bundle();
        if(app.getCurrentUser() != null ) {
            params.putString(USER_ID, String.valueOf(app.getCurrentUser().getId()));
        }
        params.putString(CATEGORY, CTAEvent.getCategory());
        params.putString(ACTION, CTAEvent.getAction());
        params.putString(LABEL, CTAEvent.getLabel());
        // Firebase gets the value as a string, e.g. 3 becomes "3".
        if(value != 0) params.putString(VALUE, String.valueOf(value));
        try {
            app.getFirebaseAnalytics()
                .logEvent(CTAEvent.name(), params);
        } catch (Exception e) { }

        try {
            // PRO_POPUP puts its action into the Facebook event name, e.g. action "Timer" gives
            // "PRO_POPUP Timer". With its default empty action the name is "PRO_POPUP " with a
            // trailing space.
            if (CTAEvent.equals(AnalyticsManager.CTAEvent.PRO_POPUP)) {
                logCustomEvent(CTAEvent.name() + " " + CTAEvent.getAction());
            } else {
                logCustomEvent(CTAEvent.name());
            }
        } catch (Exception e) { }
    }


    public enum Screen {

    }

    /**
     * Each constant holds a category, action and label for Google Analytics, and its name() is the
     * event name for Firebase and Facebook. Enum constants are single shared instances, so the
     * setters below change the values for every later use of that constant anywhere in the app.
     */
    public enum CTAEvent {

        TOC_DECLINE("Settings", "Decline Terms Conditions", "Terms and Conditions"),
        LANGUAGE("Settings", "Set language", ""),
        GOAL_SELECT("Settings", "Set Goal", ""),
        LEVEL_SELECT("Settings", "Set Level", ""),
        PLACEMENT_TEST_CLICK("Button","Placement test","Choose Placement test"),
        PLACEMENT_TEST_START("Button","Placement test","Start Placement test"),
        PLACEMENT_TEST_END("Button","Placement test","Completed Placement test"),
        SKIP_INTRO("Button", "Skip Tutorial", "Skip Tutorial Button"),
        ACCEPT_MARKETING("Settings","Accept Marketing Notification","Accept"),
        DECLINE_MARKETING("Settings","Decline Marketing Notification","Decline"),
        PRO_LEVEL_UP("PRO offer", "Step Level", ""),
        SUCCESSFUL_PRO_PURCHASE("PRO offer", "Payment succeeded", ""),
        START_SPEAK_BOT("Menu", "Speakbot", "Speaking Practice"),
        START_CATALOG("Menu", "Catalog", "View Catalog"),
        START_WORD_LEARNER("Menu", "Learn Words", "Learn Words"),
        START_GRAMMAR("Menu", "Grammar Guide", "Grammar Guide"),
        PRO_POPUP("PRO offer", "", ""),
        PRO_BANNER("PRO offer", "Top banner", ""),
        PRO_AD_GENERAL("PRO offer", "NativAds General", ""),
        PRO_AD_NO_AD("PRO offer", "NativAds NoAds", ""),
        ISLAND_EXTRA_OFFER_CLICK("PRO offer", "Island Extra Offer Clicked", ""),
        GRACE_PERIOD("renew PRO", "Update needed", ""),
        AUTO_SALE_POPUP("PRO offer", "Sale Popup", ""),
        RE_SUBSCRIPTION("renew PRO", "Special offer", ""),
        SHARE_RESULT("Button", "Share Results", ""),
        DELETE_PROFILE("Settings", "Cancel Profile", "TheEnd"),
        SPEAK_BOT_USAGE("SPEAKBOT_USAGE", "", ""),
        FIRST_TIME_ISLAND("Settings", "1st time on Island", ""),
        TAB_MENU("Menu", "", ""),
        LOGIN("Settings", "Login - start", ""),
        TAB_PROFILE("Menu", "", ""),
        TAB_CLASSROOM("Classroom", "", ""),

        WORD_BUILDER_PRACTICE_PASSIVE("Button","Practice passive expressions",""),
        WORD_BUILDER_CATEGORY("Button","Expression Category Start",""),
        ERROR_REPORT("Button","Report error",""),
        SCREEN_HELP("Button","Report to friends",""),
        MINI_GRAMMAR("Menu", "Mini grammar", ""),
        PLAN_IN_CART("PRO offer", "Plan in cart", ""),
        WORD_BUILDER_PRACTICE_FAVOURITE("Button","Favourites",""),
        ONBOARDING_SALES_START_TRIAL("Button","Onboarding Sales Start",""),
        ONBOARDING_SALES_SKIP("Button","Onboarding Sales Skip",""),
        ONBOARDING_SALES_CONTINUE_WITH_FREE("Button","Onboarding Continue Free",""),
        PURCHASE_CANCELLATION_POPUP("PRO offer", "Cancellation Popup", ""),
        LETSGO("Button", "Lets go!", ""),
        START_INTRO("Action","Start intro",""),
        LESSON_COMPLETED("","Lesson completed",""),
        SEND_INVITE_TO_ALL("Connections|FB|Google|","Invite all","INVITATION"),
        SEND_INVITE_TO_ALL_SUCCESS("Connections|FB|Google|","Invite all","INVITATION"),
        SEND_INVITE("Connections|FB|Google|","Invite","INVITATION"),
        SEND_INVITE_FRIENDS("","",""),
        SEND_INVITE_FRIENDS_SUCCESS("","",""),
        INVITE_BANNER_LESSON("","",""),
        INVITE_BANNER_FOLLOW("","",""),
        SETTINGS_CHANGED("","",""),
        SWITCH_LEVEL("Profile","SWITCH_LEVEL",""),
        VIEW_CERTIFICATE("Profile","VIEW_CERTIFICATE",""),
        MESSAGE_APPEARS("", "", ""),
        MESSAGE_CLOSED("", "", ""),
        START_BASIC("Settings","",""),
        SET_LEVEL("Settings","",""),
        PRO_BANNER_APPEARS("","",""),
        ADD_FRIENDS("","INVITATION",""),
        ADD_CONTACTS("","",""),
        LESSON_SHARE_CONTENT("Button","Share content","Lesson share content"),
        CLASSROOM_JOIN_CLASS("Settings", "","" ),
        CLASSROOM_JOIN("", "", ""),
        START_TRIAL("Subscription","Start trial",""),
        MANUAL_MESSAGE_APPEARS("", "", ""),
        MANUAL_MESSAGE_CLICK("", "", ""),
        MANUAL_POPUP_APPEARS("", "", ""),
        MANUAL_POPUP_CLICK("", "", ""),
        MANUAL_BANNER_APPEARS("", "", ""),
        MANUAL_BANNER_CLICK("", "", ""),
        MANUAL_POPUP_APPEARS_WITH_TIMER("", "", ""),
        TIMER_CLICK("", "", ""),
        PRO_BANNER_TIMER("PRO offer", "Top banner", ""),
        CONTINUE_LEARNING_NO("CONTINUE_LEARNING_NO", "",""),
        CONTINUE_LEARNING_YES("CONTINUE_LEARNING_YES","",""),
        SOCIAL_REF_ON_SCREEN("","",""),
        SOCIAL_REF_STUDENT_REF_SWIPED("","",""),
        SOCIAL_REF_RESEARCH_REF_SWIPED("","",""),
        SPECIAL_OFFER("","",""),
        TRIAL_SUBSCRIPTION("TRIAL_SUBSCRIPTION","",""),
        SUBSCRIBE("subscribe", "", "");

        private String category;
        private String action;
        private String label;

        CTAEvent(String category, String action, String label) {
            this.category = category;
            this.action = action;
            this.label = label;
        }

        public String getAction() {
            return action;
        }

        public String getCategory() {
            return category;
        }

        public String getLabel() {
            return label;
        }

        /**
         * Changes the shared constant and returns it, so calls can chain, e.g.
         * trackEvent(CTAEvent.PRO_POPUP.setAction("Timer")).
         */
        public CTAEvent setAction(String action) {
            this.action = action;
            return this;
        }

        public CTAEvent setCategory(String category) {
            this.category = category;
            return this;
        }

        public CTAEvent setLabel(String label) {
            this.label = label;
            return this;
        }

        @Override
        public String toString() {
            // Joins the three fields with " ( ", e.g. LANGUAGE gives "Settings ( Set language ( ".
            return category + " ( " + action + " ( " + label;
        }
    }
}
