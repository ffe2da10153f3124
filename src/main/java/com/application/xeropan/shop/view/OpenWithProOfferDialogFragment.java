/*
 * Dialog offering the pro subscription, with a title that holds an inline crown image, a shop
 * button and fine print. init sets up the views with the button in a loading state and asks
 * CtaTitleHelper, on a background thread, for the best-deal product. The result comes back through
 * proPopupCTATitleReady or proPopupCTATitleFailedToLoad on the UI thread, and either one ends the
 * loading with a button label. While started, the dialog is registered on ServiceBus, so a
 * shop-connected event on the island retries the lookup and a connection failure shows the
 * fallback label. Clicking the shop button dismisses the dialog and hands the purchase to the
 * hosting BaseIslandActivity's shop.
 */
package com.application.xeropan.shop.view;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.application.xeropan.R;
import com.application.xeropan.core.ServiceBus;
import com.application.xeropan.core.event.SalesPopupOnScreenEvent;
import com.application.xeropan.core.event.ShopFailedToConnectEvent;
import com.application.xeropan.core.event.ShopReadyAndConnectedEvent;
import com.application.xeropan.fragments.UxShopFragment;
import com.application.xeropan.game.BaseIslandActivity;
import com.application.xeropan.net.AnalyticsManager;
import com.application.xeropan.shop.helper.CtaTitleHelper;
import com.application.xeropan.shop.helper.FinePrintHelper;
import com.application.xeropan.shop.helper.SubscriptionTrackingHelper;
import com.application.xeropan.shop.logic.SalesFlowManager;
import com.application.xeropan.shop.logic.SubscriptionComponent;
import com.application.xeropan.shop.model.BillingVM;
import com.application.xeropan.utils.ShopTitleCenteredImageSpan;
import com.application.xeropan.utils.UiUtils;
import com.application.xeropan.views.UxMainButtonView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;

@EFragment(R.layout.fragment_open_with_pro_offer_dialog)
public class OpenWithProOfferDialogFragment extends DialogFragment {

    /**
     * These helpers are injected in the subclass's onCreate, before any view exists.
     */
    @Bean
    protected AnalyticsManager analyticsManager;
    @Bean
    protected SalesFlowManager salesFlowManager;
    @Bean
    protected CtaTitleHelper ctaTitleHelper;
    @Bean
    protected SubscriptionComponent baseSubscriptionComponent;

    @ViewById
    protected TextView finePrintLabel;
    @ViewById
    protected UxMainButtonView shopButton;
    @ViewById
    protected TextView titleTextView;
    @ViewById
    protected FrameLayout notchContainer;

    @Override
    public int getTheme() {
        return R.style.Sales_Dialog_Style;
    }

    /**
     * Set true at the end of init; onStart resizes the dialog window only while this is still
     * false.
     */
    private boolean initialized;

    @AfterViews
    protected void init() {
        // Runs once after the first layout pass and then unregisters itself. On a notched display,
        // the container's height is set to the notch height. The null check skips the work when
        // the view has already been destroyed.
        notchContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (notchContainer != null) {
                    notchContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    if (UiUtils.hasNotch(getActivity())){
                        notchContainer.getLayoutParams().height = UiUtils.getNotchHeight(getActivity());
                        notchContainer.requestLayout();
                    }
                }
            }
        });

        // The dialog is dismissed before tracking, and an analytics failure is printed without
        // stopping the purchase. The purchase type is tagged before the best-deal purchase command
        // is issued and the shop is shown. Without an island activity that has a shop, the click
        // only dismisses.
        shopButton.bind(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                try {
                    analyticsManager.trackEvent(AnalyticsManager.CTAEvent.ISLAND_EXTRA_OFFER_CLICK);
                } catch (Exception e){
                    e.printStackTrace();
                }
                if (getBaseIslandActivity() != null && getBaseIslandActivity().getShop() != null) {
                    getBaseIslandActivity().getShop().getBaseSubscriptionComponent().setPurchaseType(SubscriptionTrackingHelper.PurchaseType.ISLAND_EXTRA_OFFER);
                    getBaseIslandActivity().getShop().provideStartBestDealPurchaseCommand();
                    getBaseIslandActivity().showShop();
                }
            }
        });
        // The button stays in the loading state until one of the CTA callbacks calls
        // finishButtonLoading.
        shopButton.setForLoading();

        finePrintLabel.setText(FinePrintHelper.getFinePrintLoadingText(getContext(), salesFlowManager));

        // The product lookup starts now only if the billing manager is still alive; otherwise it
        // waits for a ShopReadyAndConnectedEvent.
        if (getBaseIslandActivity() != null && getBaseIslandActivity().getShop() != null && getBaseIslandActivity().getShop().getBaseSubscriptionComponent() != null && getBaseIslandActivity().getShop().getBaseSubscriptionComponent().billingManagerStillAlive()) {
            setBestDealProductForCtaCall();
        }

        String title = getResources().getString(R.string.open_with_pro_offer_title);
        String proKey = getResources().getString(R.string.pro_span_image_key);
        // When the key text is found, the crown image covers those characters; when it is not
        // found, the plain title is shown.
        Integer proKeyStartIndex = findTargetTextStartIndex(proKey, title);
        if (proKeyStartIndex != null){
            SpannableString spannableString = new SpannableString(title);
            adjustImageSpan(spannableString, proKeyStartIndex, proKeyStartIndex + proKey.length());
            titleTextView.setText(spannableString);
        } else {
            titleTextView.setText(title);
        }

        initialized = true;
    }

    /**
     * Sizes the drawable to _66sdp wide and _28sdp tall and spans it over beginning up to, but not
     * including, ending, so those characters render as the image instead of text.
     */
    private void adjustImageSpan(Spannable spannable, int beginning, int ending){
        Drawable image = getResources().getDrawable(R.drawable.crown_with_pro_hint);
        int desiredImageHeight = Math.round(getResources().getDimension(R.dimen._28sdp));

        image.setBounds(0, 0, Math.round(getResources().getDimension(R.dimen._66sdp)), desiredImageHeight);
        ShopTitleCenteredImageSpan imageSpan = new ShopTitleCenteredImageSpan(image);
        spannable.setSpan(imageSpan, beginning, ending, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    }

    // Returns the start index of the first regex match of targetString in wholeText, or null.
    public Integer findTargetTextStartIndex(String targetString, String wholeText){
        // targetString is compiled as a regular expression, so characters such as a dot or a
        // parenthesis act as pattern syntax. For example, key "PRO" in "Open with PRO" returns 10.
        Pattern pattern             = Pattern.compile(targetString);
        Matcher matcher             = pattern.matcher(wholeText);
        if(matcher.find()){
            Log.d("MATCHER-->", "Target String Found");
            int targetStartIndex = matcher.start();
            return targetStartIndex;
        }
        else {
            Log.d("MATCHER-->", "Target String Not Found");
        }
        return null;
    }

    /**
     * Returns null when the fragment is detached or hosted by another activity type, and each
     * caller in this class checks for that before using the shop.
     */
    protected BaseIslandActivity getBaseIslandActivity() {
        return getActivity() instanceof BaseIslandActivity ? (BaseIslandActivity) getActivity() : null;
    }

    @Click(R.id.headerCloseButton)
    protected void onCloseClick(){
        dismiss();
    }

    /**
     * The isAdded check keeps a detached fragment from being touched; a failure ends loading with
     * the fallback label.
     */
    @Subscribe
    public void onShopFailedToConnectEvent(ShopFailedToConnectEvent event) {
        if (isAdded()) {
            handleError();
        }
    }

    protected void handleError() {
        // proPopupCTATitleFailedToLoad sets its label from a fixed string resource, so these
        // arguments do not affect the result.
        proPopupCTATitleFailedToLoad("", false);
    }

    @Subscribe
    public void onShopReadyAndConnectedEvent(ShopReadyAndConnectedEvent event) {
        // Only events flagged as on the island re-run the product lookup.
        if (isAdded() && getBaseIslandActivity() != null && event.isOnIsland()){
                setBestDealProductForCtaCall();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if(!initialized) {
            Dialog dialog = getDialog();
            if (dialog != null) {
                Window window = dialog.getWindow();
                if (window != null) {
                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                }
            }
        }
        // Registration here pairs with unregistering in onStop, so bus events are handled only
        // while the dialog is started.
        ServiceBus.register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        ServiceBus.unregister(this);
        // Posted each time the dialog stops, after this fragment has left the bus.
        ServiceBus.triggerEvent(new SalesPopupOnScreenEvent());
    }


    /**
     * Runs off the UI thread through the subclass. The helper reports through the callback, and
     * both of its methods reach the UI thread through the overridden proPopup methods.
     */
    @Background
    public void setBestDealProductForCtaCall() {
        if (getBaseIslandActivity() != null && getBaseIslandActivity().getShop() != null && getBaseIslandActivity().getShop().getBaseSubscriptionComponent() != null) {
        ctaTitleHelper.provideBestDealProductForCTA(getContext(), getBaseIslandActivity().getShop().getBaseSubscriptionComponent(), new UxShopFragment.CtaTitleCallback() {
            @Override
            public void ctaTitleReady(BillingVM product, String ctaTitle, boolean onTrialBestDeal) {
                OpenWithProOfferDialogFragment.this.proPopupCTATitleReady(product, ctaTitle, onTrialBestDeal);
            }

            @Override
            public void onFail(String dollarPrice, boolean alwaysDollarPriceToPopup) {
                OpenWithProOfferDialogFragment.this.proPopupCTATitleFailedToLoad(dollarPrice, alwaysDollarPriceToPopup);
            }
        });

        }
    }

    @UiThread
    public void proPopupCTATitleReady(BillingVM product, String ctaTitle, boolean bestDealProduct){
        // Skipped if the fragment was detached while the background lookup ran.
        if (isAdded() && getContext() != null) {
            String productPrice = product.getFormattedWholePrice();
            if (finePrintLabel != null) {
                finePrintLabel.setText(FinePrintHelper.getFinePrintText(getContext(), product.getProductInfoDTO().hasTrialPeriod(), productPrice, product.getProductInfoDTO().getMonthPeriod()));
            }

            // The passed ctaTitle is replaced here: the label comes from product.isTrial(), while
            // the fine print above uses hasTrialPeriod.
            ctaTitle = product.isTrial() ? getResources().getString(R.string.open_with_pro_offer_shop_button_with_trial) : getString(R.string.onboarding_sales_cta_after_trial);

            shopButton.finishButtonLoading(ctaTitle);
        }
    }
    @UiThread
    public void proPopupCTATitleFailedToLoad(String dollarPrice, boolean onTrialBestDeal){
        // The label is always the after-trial CTA string, whatever the arguments are.
        if (isAdded() && shopButton != null) {
            dollarPrice = getString(R.string.onboarding_sales_cta_after_trial);
            shopButton.finishButtonLoading(dollarPrice);
        }
    }
}
