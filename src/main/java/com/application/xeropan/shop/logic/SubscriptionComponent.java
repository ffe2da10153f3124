/*
 * Handles subscription buying for one screen. It connects to Play Billing through BillingManager,
 * loads the product list from the web server, prices it from the Play Store, starts purchase
 * flows, and verifies each purchase with the server before acknowledging it and showing a result
 * popup. initComponent must run first and clear() releases everything. Prices flow from
 * getProductsAsync through getProductsPriceWithDiscountedProductId into cachedProducts, which the
 * best-deal and highlighted lookups reuse. A purchase flows from onProductPurchased to
 * verifySubscriptionWithServer on a worker thread, then handleVerificationSuccessful on the UI
 * thread, then acknowledgement and handleSubscriptionPurchased.
 */
package com.application.xeropan.shop.logic;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.application.xeropan.R;
import com.application.xeropan.android.XeropanApplication;
import com.application.xeropan.core.ServiceBus;
import com.application.xeropan.core.XActivity;
import com.application.xeropan.core.event.ProSubscriptionEvent;
import com.application.xeropan.core.event.ShowProBannerEvent;
import com.application.xeropan.models.DialogItemVM;
import com.application.xeropan.models.dto.PaymentTokenDTO;
import com.application.xeropan.models.dto.ProductInfoDTO;
import com.application.xeropan.models.dto.ProductListDTO;
import com.application.xeropan.models.dto.ProfileDTO;
import com.application.xeropan.models.dto.SubscriptionPurchaseDTO;
import com.application.xeropan.models.dto.UserDTO;
import com.application.xeropan.models.dto.VerifySubscriptionRequestDTO;
import com.application.xeropan.models.enums.UserActionType;
import com.application.xeropan.net.AnalyticsManager;
import com.application.xeropan.net.AnalyticsManager_;
import com.application.xeropan.net.WebServerService;
import com.application.xeropan.shop.helper.BillingVMWrapper;
import com.application.xeropan.shop.helper.SubscriptionTrackingHelper;
import com.application.xeropan.shop.model.BillingVM;
import com.application.xeropan.utils.DialogErrorMessageAdapter;
import com.application.xeropan.utils.DialogMessage;
import com.application.xeropan.utils.SimplePopupHelper;
import com.application.xeropan.utils.UXDialogManager;
import com.application.xeropan.utils.UiUtils;
import com.badoo.mobile.util.WeakHandler;
import com.kochava.base.Tracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.branch.referral.util.BRANCH_STANDARD_EVENT;
import io.branch.referral.util.BranchEvent;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.UiThread;
import org.jdeferred.Deferred;
import org.jdeferred.DeferredManager;
import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DefaultDeferredManager;
import org.jdeferred.impl.DeferredObject;
import org.jdeferred.multiple.MultipleResults;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EBean
public class SubscriptionComponent {
    //region Vars
    static final String TAG = "SubscriptionComponent";
    /**
     * Sent with verification requests and defaults to SHOP until initComponent or setPurchaseType
     * replaces it. SPECIAL_OFFER is reported to the server as SHOP but also fires its own
     * analytics event.
     */
    private SubscriptionTrackingHelper.PurchaseType purchaseType = SubscriptionTrackingHelper.PurchaseType.SHOP;

    /**
     * Receives every UI-facing outcome: screen locking, dialog closing and payment results.
     * clear() nulls it, so each use is null-checked.
     */
    private SubscriptionManagerAdapter shopManagerAdapter;
    /**
     * Delay in milliseconds before the error popup's button is checked for being stuck in its
     * loading state.
     */
    private static final int CHECK_ERROR_POPUP_BUTTON_TIME = 3000;
    private XActivity activity;
    private SimplePopupHelper simplePopupHelper;
    /**
     * Set from outside, and reset to false once a Play Services error popup is shown and in
     * clear().
     */
    private boolean hasPendingError;
    /**
     * Created by initComponent through startContact and destroyed by clear(). Billing calls check
     * billingManagerStillAlive before using it.
     */
    private BillingManager billingManager;
    /**
     * Last priced catalogue, built by getProductsPriceWithDiscountedProductId. When it is null or
     * empty, getProductsWithPrice fetches from the server again. The best-deal and highlighted
     * lookups read it before querying anything.
     */
    protected List<BillingVM> cachedProducts;
    /**
     * Formatted Play Store price of the discounted product, captured when its SkuDetails are
     * pulled out of the merged catalogue. While it is null, each catalogue fetch also queries the
     * discounted id.
     */
    protected String discountedProductPrice;
    /**
     * Copy of cachedProducts made by createFallbackProducts. It is returned when the server
     * answers with a valid but empty product list.
     */
    protected List<BillingVM> fallbackProducts;
    @Bean
    protected SalesFlowManager salesFlowManager;
    /**
     * Posts the delayed stuck-button check for the error popup.
     */
    protected WeakHandler weakHandler = new WeakHandler();

    @App
    protected XeropanApplication app;

    @Bean
    protected WebServerService webServerService;
    //endregion

    //region Interfaces
    public interface TriggerProPopupSalesFlowCallback {
        /**
         * Called after the server returns a valid user and that user has been stored, just before
         * ShowProBannerEvent is posted.
         */
        void onSuccess();

        /**
         * Called when the user-action request fails, before the error dialog is shown.
         */
        void onFail();
    }
    //endregion

    //region Components
    public void clear() {
        // Releases the billing connection and forgets the screen. The cached lists are emptied,
        // not nulled, so a later getProductsWithPrice sees size zero and fetches again.
        // initComponent must run again before purchases or popups work, because most methods do
        // nothing once activity is null.
        if (null != billingManager) {
            billingManager.destroy();
            billingManager = null;
        }

        if (null != cachedProducts)
            cachedProducts.clear();

        if (null != fallbackProducts)
            fallbackProducts.clear();


        // With these nulled, async callbacks that check them for null skip their UI work.
        shopManagerAdapter = null;
        activity = null;
        simplePopupHelper = null;
        hasPendingError = false;
    }
    //endregion

    //region Activity Component
    public void initComponent(SubscriptionManagerAdapter shopManagerAdapter, SubscriptionTrackingHelper.PurchaseType purchaseType, XActivity activity) {
        // Must be called before any purchase, price or popup method, since those need activity,
        // simplePopupHelper and billingManager. The billing connection it opens reports readiness
        // later through the listener.
        this.shopManagerAdapter = shopManagerAdapter;
        this.purchaseType = purchaseType;
        this.activity = activity;
        simplePopupHelper = new SimplePopupHelper();
        startContact();
    }
    //endregion

    //region Getters
    public String getDiscountedProductPrice() {
        // Stays null until a catalogue fetch finds the discounted product among the Play Store
        // results.
        return discountedProductPrice;
    }
    //endregion

    //region Setters
    public void prepareForRefresh() {
        // Empties the cache in place, so the next getProductsWithPrice reloads and reprices the
        // server list. The captured discounted price is kept.
        if (null != cachedProducts)
            cachedProducts.clear();
    }

    public void setPendingError(boolean hasError) {
        hasPendingError = hasError;
    }

    public void setPurchaseType(SubscriptionTrackingHelper.PurchaseType purchaseType) {
        this.purchaseType = purchaseType;
    }
    //endregion

    //region Util
    private void startContact() {
        // Does nothing without an activity. In that case billingManager stays null and
        // billingManagerStillAlive reports false.
        if (null != activity) {
            // The listener links billing events back into this component. Setup completion
            // re-verifies stored purchases, a new purchase goes to the server for verification,
            // and errors and cancellations go to the adapter.
            billingManager = new BillingManager(activity, new BillingManager.BillingUpdatesListener() {
                @Override
                public void onBillingClientSetupFinished() {
                    Log.d(TAG, "onBillingClientSetupFinished: Billing ready");
                    // Runs before the adapter is told billing is ready, so purchases the client
                    // already holds are sent for silent verification first.
                    queryCachedPurchase();

                    if (shopManagerAdapter != null)
                        shopManagerAdapter.doOnBillingClientSetupFinished();
                }

                @Override
                public void onConnectionStateChange(boolean isReady) {
                    Log.d(TAG, "onConnectionStateChange: ");
                }

                @Override
                public void onError(int responseCode) {
                    if (shopManagerAdapter != null) shopManagerAdapter.doOnPlayServiceError(responseCode);
                }

                @Override
                public void onProductPurchased(Purchase purchase, ProductInfoDTO productInfoDTO, SkuDetails skuDetails) {
                    // The loading overlay is shown only when the shop fragment is attached;
                    // verification continues either way.
                    if (activity.getShopFragment() != null && activity.getShopFragment().isAdded()) {
                        activity.getShopFragment().showXLoading(200, 0.5f);
                    }

                    // Verify purchase on server
                    String packageName = purchase.getPackageName();
                    String productId = purchase.getSku();
                    String purchaseToken = purchase.getPurchaseToken();
                    long purchaseTime = purchase.getPurchaseTime();
                    String signatureBase64 = purchase.getSignature();

                    // The server checks the purchase from these store fields. The product info and
                    // SkuDetails from the flow are passed on too, so the request also carries
                    // price, currency and purchase type.
                    PaymentTokenDTO paymentTokenDTO = new PaymentTokenDTO(packageName, productId, purchaseToken, purchaseTime, signatureBase64);
                    VerifySubscriptionRequestDTO verifySubscriptionRequestDTO = new VerifySubscriptionRequestDTO(paymentTokenDTO);
                    // enableError is true here, so a failed verification of a purchase the user
                    // just made shows a retry dialog.
                    verifySubscriptionWithServer(purchase, verifySubscriptionRequestDTO, productInfoDTO, skuDetails, true);
                }

                @Override
                public void onPurchaseCancelled(boolean isFacadeSuspiciousCancel) {
                    if (shopManagerAdapter != null) {
                        // Unlocks the screen that startPurchaseFlow disabled before passing the
                        // cancel on.
                        shopManagerAdapter.setScreenEnabled(true);
                        shopManagerAdapter.doOnPurchaseCancelled(isFacadeSuspiciousCancel);
                    }
                }
            });
        }
    }

    /**
     * Verifies again each purchase the billing client already holds. Product info and SkuDetails
     * are null, so the request has no price, currency or purchase type and purchase analytics are
     * skipped. enableError is false, so failures stay silent, while a valid result takes the same
     * acknowledge-and-success path as a new purchase.
     */
    private void queryCachedPurchase() {
        if (null != billingManager && billingManagerStillAlive()) {
            Purchase.PurchasesResult queryResults = billingManager.queryCachedPurchase();

            Log.d(TAG, "query purchased subscriptions called");

            // A null result, null list or empty list means there is nothing to verify.
            if (null != queryResults && null != queryResults.getPurchasesList() && queryResults.getPurchasesList().size() != 0) {
                for (Purchase subscription : queryResults.getPurchasesList()) {
                    // Verify purchase on server
                    String packageName = subscription.getPackageName();
                    String productId = subscription.getSku();
                    String purchaseToken = subscription.getPurchaseToken();
                    long purchaseTime = subscription.getPurchaseTime();
                    String signatureBase64 = subscription.getSignature();

                    PaymentTokenDTO paymentTokenDTO = new PaymentTokenDTO(packageName, productId, purchaseToken, purchaseTime, signatureBase64);
                    VerifySubscriptionRequestDTO verifySubscriptionRequestDTO = new VerifySubscriptionRequestDTO(paymentTokenDTO);
                    Log.d(TAG, "query purchased subscriptions execute");

                    verifySubscriptionWithServer(subscription, verifySubscriptionRequestDTO, null, null, false);
                }
            }
        }
    }

    /**
     * Copies only when a cache exists, so an earlier copy survives while cachedProducts is null.
     * The copy is shallow: its BillingVM objects are shared with the cache.
     */
    public void createFallbackProducts() {
        if (null != cachedProducts)
            fallbackProducts = new ArrayList<>(cachedProducts);
    }

    /**
     * Needs a product with both SkuDetails and ProductInfoDTO and a live billing client; otherwise
     * nothing happens and the screen stays enabled. Once the flow is launched the screen is
     * disabled. It is enabled again on cancellation, verification success or verification failure.
     */
    public void startPurchaseFlow(BillingVM selectedProduct) {
        if (null != selectedProduct && null != selectedProduct.getSkuDetails() && null != selectedProduct.getProductInfoDTO() && billingManagerStillAlive()) {

            billingManager.startPurchaseFlow(selectedProduct.getSkuDetails(), selectedProduct.getProductInfoDTO());

            if (shopManagerAdapter != null) shopManagerAdapter.setScreenEnabled(false);

            // Analytics failures must not affect a purchase that is already under way, so they are
            // swallowed.
            try {
                trackAnalytics(selectedProduct.getProductInfoDTO().getAnalyticKey());
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Response code 0 is the Play Billing OK code. Any other code, or no manager (for example
     * after clear()), counts as not alive.
     */
    public boolean billingManagerStillAlive() {
        return null != billingManager && 0 == billingManager.getBillingClientResponseCode();
    }

    /**
     * Shows a one-button error dialog and unlocks the screen. Requires initComponent to have run,
     * because it uses simplePopupHelper.
     */
    public void handlePlayServiceError(String closeButtonText, String title, String textMessage) {
        if (null != activity) {
            UXDialogManager dialog = new UXDialogManager.Builder()
                    .setTitle(title)
                    .setMessage(textMessage)
                    .setNextButtonText(closeButtonText)
                    .setNextButtonListener(new UXDialogManager.DialogWithCheckBoxHandler.DialogNextCallback() {
                        @Override
                        public void onNext(List<DialogItemVM> selectedItems) {
                            if (simplePopupHelper != null)
                                simplePopupHelper.closeDialogs();
                        }
                    })
                    .showCloseButton()
                    .build();

            // Scheduled before the dialog is shown; the delayed check fires after the show either
            // way.
            cancelPlayServiceErrorPopupIfIsGetStuck(closeButtonText);
            simplePopupHelper.showUXDialog(activity, dialog, false);

            if (shopManagerAdapter != null) shopManagerAdapter.setScreenEnabled(true);
            hasPendingError = false;
        }
    }

    /**
     * Overload that reads the standard title, message and button texts from string resources; it
     * needs an activity.
     */
    public void handlePlayServiceError() {
        if (activity != null) {
            String closeButtonText = activity.getResourcesForString().getString(R.string.play_service_error_popup_ok);
            String title = activity.getResourcesForString().getString(R.string.play_service_error_popup_title);
            String textMessage = activity.getResourcesForString().getString(R.string.play_service_error_popup_message);

            handlePlayServiceError(closeButtonText, title, textMessage);
        }
    }

    /**
     * If the popup's call-to-action is still in its loading state after
     * CHECK_ERROR_POPUP_BUTTON_TIME (3000 ms), the button is reset to the close text and rebound
     * to close the dialogs, which leaves the user a working button.
     */
    private void cancelPlayServiceErrorPopupIfIsGetStuck(final String closeButtonText) {
        if (weakHandler != null)
            weakHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (simplePopupHelper != null && simplePopupHelper.getPopUpCta() != null && simplePopupHelper.getPopUpCta().isInLoadingState()) {
                        simplePopupHelper.getPopUpCta().finishButtonLoading(closeButtonText);
                        simplePopupHelper.getPopUpCta().bind(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (simplePopupHelper != null)
                                    simplePopupHelper.closeDialogs();
                            }
                        });
                    }
                }
            }, CHECK_ERROR_POPUP_BUTTON_TIME);
    }

    /**
     * Reads the payment end date from the current user, so app.getCurrentUser() and its state and payment
     * must be non-null. A null end date shows as "-".
     */
    public void showUnsuccessfulPaymentPopup() {
        // Registering with salesFlowManager lets its closeDialogs close this popup too. OK closes
        // with activateAllCourses false and then notifies the adapter; dismissing only closes the
        // sales-flow dialogs.
        if (activity != null) {
            String endDate = app.getCurrentUser().getState().getPayment().getEndDate();
            UXDialogManager dialog = new UXDialogManager.Builder()
                    .setTitle(activity.getResourcesForString().getString(R.string.shop_unsuccessful_payment_popup_title))
                    .setMessage(activity.getResourcesForString().getString(R.string.shop_unsuccessful_payment_popup_message, endDate == null ? "-" : endDate))
                    .setNextButtonText(activity.getResourcesForString().getString(R.string.unsuccessful_payment_popup_ok))
                    .setNextButtonListener(new UXDialogManager.DialogWithCheckBoxHandler.DialogNextCallback() {
                        @Override
                        public void onNext(List<DialogItemVM> selectedItems) {
                            closeDialog(false);
                            salesFlowManager.closeDialogs();

                            if (null != shopManagerAdapter)
                                shopManagerAdapter.onUnSuccessfulPaymentDialogClosed();
                        }
                    })
                    .setCancelCallback(new UXDialogManager.DialogWithCheckBoxHandler.DialogCancelCallback() {
                        @Override
                        public void onCancel() {
                            salesFlowManager.closeDialogs();
                        }
                    })
                    .showCloseButton()
                    .build();

            salesFlowManager.addPopupHelper(simplePopupHelper);
            simplePopupHelper.showUXDialog(activity, dialog, true);
        }
    }
    //endregion

    //region Shop Logic
    public void openPlayStoreAndManageSubscriptions() {
        // The link resource is formatted with the purchased subscription id, or with an empty
        // string when none is known. A failure to start the activity, such as no app handling the
        // link, is only logged.
        if (activity != null) {
            String id = salesFlowManager.getPurchasedSubscriptionId() != null ? salesFlowManager.getPurchasedSubscriptionId() : "";
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getResourcesForString().getString(R.string.open_play_store_and_manage_subscription_link, id)));
                activity.startActivity(intent);
            } catch (Exception e) {
                Log.d("ProBannerView-->", "Google Play can not open");
            }
        }
    }

    /**
     * Shown after a verified and acknowledged purchase. It tracks the purchase with the analytic
     * key of the user stored just before, shows the success dialog, then refreshes the user and
     * tells the adapter once fresh data arrives.
     */
    private void showSuccessfulPaymentPopup() {
        if (activity != null) {
            try {
                // A missing link anywhere in the user, state, payment, product chain throws; the
                // exception is swallowed and only this event is skipped.
                AnalyticsManager_.getInstance_(activity).trackEvent(AnalyticsManager.CTAEvent.SUCCESSFUL_PRO_PURCHASE.setLabel(app.getCurrentUser().getState().getPayment().getProductInfo().getAnalyticKey()));
            } catch (Exception e) {

            }
            // The title string may hold emoji aliases, which EmojiParser turns into Unicode. OK
            // closes with activateAllCourses true.
            UXDialogManager dialog = new UXDialogManager.Builder()
                    .setTitle(com.vdurmont.emoji.EmojiParser.parseToUnicode(activity.getResourcesForString().getString(R.string.shop_successful_payment_popup_title)))
                    .setMessage(getMessageForSuccessfulPaymentPopup())
                    .setNextButtonText(activity.getResourcesForString().getString(R.string.successful_payment_popup_ok))
                    .setNextButtonListener(new UXDialogManager.DialogWithCheckBoxHandler.DialogNextCallback() {
                        @Override
                        public void onNext(List<DialogItemVM> selectedItems) {
                            closeDialog(true);
                            salesFlowManager.closeDialogs();

                            if (shopManagerAdapter != null)
                                shopManagerAdapter.onSuccessfulPaymentDialogOkClicked();
                        }
                    })
                    .setCancelCallback(new UXDialogManager.DialogWithCheckBoxHandler.DialogCancelCallback() {
                        @Override
                        public void onCancel() {
                            salesFlowManager.closeDialogs();

                            if (shopManagerAdapter != null)
                                shopManagerAdapter.onSuccessfulPaymentDialogCancelClicked();
                        }
                    })
                    .showCloseButton()
                    .build();

            simplePopupHelper.showUXDialog(activity, dialog, false);
            salesFlowManager.addPopupHelper(simplePopupHelper);

            DeferredManager finishingPromises = new DefaultDeferredManager();
            // The refresh runs while the dialog is open. Its callback checks activity and adapter
            // because clear() may run before it completes.
            Promise<ProfileDTO, RetrofitError, Object> userRefreshedPromise = salesFlowManager.refreshUser();
            finishingPromises.when(userRefreshedPromise);
            userRefreshedPromise.done(new DoneCallback<ProfileDTO>() {
                @Override
                public void onDone(ProfileDTO profileDTO) {
                    if (activity != null && shopManagerAdapter != null)
                        shopManagerAdapter.userRefreshedAfterSuccessfulPayment();
                }
            });
        }
    }

    /**
     * Users registered with a provider are greeted by name; all others get the variant that
     * carries their invitation code.
     */
    private String getMessageForSuccessfulPaymentPopup() {
        if (null != app.getCurrentUser() && app.getCurrentUser().isRegisteredWithProvider())
            return activity.getResourcesForString().getString(R.string.shop_successful_payment_message, app.getCurrentUser().getName());
        else
            return activity.getResourcesForString().getString(R.string.shop_successful_payment_message_time_traveller, app.getCurrentUser().getInvitationCode());
    }
    //endregion

    //region Network
    @Background
    public void triggerProPopupSalesFlow(final UserActionType actionType, final TriggerProPopupSalesFlowCallback callback) {
        // Runs on a worker thread and sends the action to the server. On a valid returned user,
        // the user is stored, onSuccess fires and a pro banner is requested through ServiceBus. A
        // null or invalid user fires neither callback.
        DeferredManager finishingPromises = new DefaultDeferredManager();
        Promise<UserDTO, RetrofitError, Object> userActionPromise = salesFlowManager.sendUserAction(actionType);

        finishingPromises.when(userActionPromise);

        userActionPromise.done(new DoneCallback<UserDTO>() {
            @Override
            public void onDone(UserDTO userDTO) {
                if (null != userDTO && userDTO.isValid()) {
                    app.setUser(userDTO);

                    if (null != callback)
                        callback.onSuccess();
                    ServiceBus.triggerEvent(new ShowProBannerEvent());
                }
            }

        });

        userActionPromise.fail(new FailCallback<RetrofitError>() {
            @Override
            public void onFail(RetrofitError error) {
                if (null != callback)
                    callback.onFail();

                // Uses the cause's text when Retrofit supplies one, otherwise an empty message.
                String errorMessage = (error != null && error.getCause() != null) ? error.getCause().toString() : "";
                activity.handleError(new DialogMessage(errorMessage, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
                    @Override
                    public void onRetry() {
                        // Retry repeats the whole request with the same action and callback, so
                        // the callback can fire again for the retried attempt.
                        triggerProPopupSalesFlow(actionType, callback);
                    }
                }));
            }
        });
    }

    /**
     * Runs on a worker thread. The server reply goes to handleVerificationSuccessful on the UI
     * thread. Network failures surface only when enableError is true.
     */
    @Background
    protected void verifySubscriptionWithServer(final Purchase purchase, final VerifySubscriptionRequestDTO verifySubscriptionRequestDTO, final ProductInfoDTO productInfoDTO, final SkuDetails skuDetails, final boolean enableError) {
        if (null != skuDetails) {
            verifySubscriptionRequestDTO.setCurrency(skuDetails.getPriceCurrencyCode());
            // Play reports prices in micros, millionths of the currency unit: 4990000 micros
            // become 4.99.
            verifySubscriptionRequestDTO.setPrice(skuDetails.getPriceAmountMicros() / 1000000d);

            // SPECIAL_OFFER is sent as SHOP, and any other value, null included, is sent
            // unchanged. For example, SHOP stays SHOP and SPECIAL_OFFER becomes SHOP.
            verifySubscriptionRequestDTO.setPurchaseType(purchaseType == null || !purchaseType.equals(SubscriptionTrackingHelper.PurchaseType.SPECIAL_OFFER) ?
                    purchaseType :
                    SubscriptionTrackingHelper.PurchaseType.SHOP);
        }

        // Retrofit calls success when the reply parses into a DTO; the DTO's own isValid then
        // decides the outcome.
        webServerService.verifySubscription(verifySubscriptionRequestDTO, new Callback<SubscriptionPurchaseDTO>() {
            @Override
            public void success(final SubscriptionPurchaseDTO subscriptionPurchaseDTO, Response response) {
                handleVerificationSuccessful(purchase, verifySubscriptionRequestDTO, subscriptionPurchaseDTO, productInfoDTO, skuDetails, enableError);
            }

            @Override
            public void failure(RetrofitError error) {
                if (enableError) {
                    String errorMessage = (error != null && error.getCause() != null) ? error.getCause().toString() : "";
                    handleVerificationFailed(purchase, verifySubscriptionRequestDTO, productInfoDTO, skuDetails, errorMessage);
                }
            }
        });

        // Fires right after the request is sent, whatever its result. It fires on every call while
        // the type is SPECIAL_OFFER, retries and cached-purchase checks included.
        if (null != purchaseType && purchaseType.equals(SubscriptionTrackingHelper.PurchaseType.SPECIAL_OFFER)) {
            try {
                AnalyticsManager_.getInstance_(activity).trackEvent(AnalyticsManager.CTAEvent.SPECIAL_OFFER);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Runs on the UI thread. A valid result acknowledges the purchase with Play; the acknowledge
     * callback is what stores the user and shows the success popup. An invalid result still
     * acknowledges a purchase not yet acknowledged, and reports the server's error when
     * enableError is true.
     */
    @UiThread
    protected void handleVerificationSuccessful(final Purchase purchase, VerifySubscriptionRequestDTO verifySubscriptionRequestDTO, final SubscriptionPurchaseDTO subscriptionPurchaseDTO, final ProductInfoDTO productInfoDTO, final SkuDetails skuDetails, final boolean enableError) {
        if (subscriptionPurchaseDTO.isValid()) {
            billingManager.acknowledgePurchase(purchase, billingResult -> handleSubscriptionPurchased(subscriptionPurchaseDTO, billingResult));

            // Send analytics event
            if (productInfoDTO != null && skuDetails != null) {
                // Runs only for purchases made through the flow, since cached-purchase
                // verification passes no product info or SkuDetails.
                try {
                    AnalyticsManager_.getInstance_(activity).trackIap(productInfoDTO, skuDetails, subscriptionPurchaseDTO);
                } catch (Exception e) {

                }

                // Trial products also send a Kochava TRIAL_SUBSCRIPTION event and a Branch
                // PURCHASE event aliased trial_subscription, carrying the server's transaction id
                // and the product's analytic key.
                if (productInfoDTO.hasTrialPeriod())
                    try {
                        Tracker.sendEvent(new Tracker.Event(AnalyticsManager.CTAEvent.TRIAL_SUBSCRIPTION.name()));

                        BranchEvent cTracker = new BranchEvent(BRANCH_STANDARD_EVENT.PURCHASE);
                        cTracker.setCustomerEventAlias("trial_subscription");
                        cTracker.setTransactionID(subscriptionPurchaseDTO.getTransactionId());
                        cTracker.addCustomDataProperty("product_Id", productInfoDTO.getAnalyticKey());

                        cTracker.logEvent(activity);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            }

            // After verification the app can close the loading on the purchase button and unlock the screen
            if (shopManagerAdapter != null) shopManagerAdapter.setScreenEnabled(true);
        } else {
            // Only purchases not yet acknowledged are acknowledged here.
            if (!purchase.isAcknowledged())
                billingManager.acknowledgePurchase(purchase, billingResult -> handleBillingResponse(billingResult));

            if (enableError) {
                String errorMessage = (subscriptionPurchaseDTO.getErrorMessage() != null) ? subscriptionPurchaseDTO.getErrorMessage() : "";
                handleVerificationFailed(purchase, verifySubscriptionRequestDTO, productInfoDTO, skuDetails, errorMessage);
            }
        }
    }

    /**
     * Unlocks the screen at once. The dialog's retry verifies again with enableError true, so each
     * repeated failure shows the dialog again. The retry is skipped when clear() has already
     * dropped the activity.
     */
    protected void handleVerificationFailed(final Purchase purchase, final VerifySubscriptionRequestDTO verifySubscriptionRequestDTO, final ProductInfoDTO productInfoDTO, final SkuDetails skuDetails, String errorMessage) {
        activity.handleError(new DialogMessage(errorMessage, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
            @Override
            public void onRetry() {
                if (activity != null)
                    verifySubscriptionWithServer(purchase, verifySubscriptionRequestDTO, productInfoDTO, skuDetails, true);
            }
        }));

        if (shopManagerAdapter != null) shopManagerAdapter.setScreenEnabled(true);
    }

    /**
     * Called from the acknowledge callback. Stores the user returned by the server, shows the
     * success popup and posts ProSubscriptionEvent(true); all of it is skipped once clear() has
     * dropped the activity.
     */
    public void handleSubscriptionPurchased(SubscriptionPurchaseDTO purchaseDTO, BillingResult billingResult) {
        if (activity != null) {
            app.setUser(purchaseDTO.getUser());

            showSuccessfulPaymentPopup();

            ServiceBus.triggerEvent(new ProSubscriptionEvent(true));
        }
    }

    public void handleBillingResponse(BillingResult billingResult) {
    }

    /**
     * Wraps the callback-based SKU query for subscription ids in a promise. It resolves with the
     * details only for response code 0 and a non-empty list. Otherwise it rejects with a message
     * naming the cause: empty Play result, Play error, dead billing client, or no ids given. The
     * pending checks stop a settled deferred from being settled twice, which jdeferred refuses
     * with an exception.
     */
    private Promise<List<SkuDetails>, String, Object> getSubscriptionPriceFromGoogleStore(final List<String> productIds) {
        final DeferredObject<List<SkuDetails>, String, Object> deferred = new DeferredObject<>();
        if (null != productIds && productIds.size() != 0) {
            if (billingManagerStillAlive()) {
                billingManager.querySkuDetailsAsync("subs", productIds, (billingResult, skuDetailsList) -> {
                    if (billingResult.getResponseCode() == 0 && skuDetailsList != null) {
                        if (skuDetailsList.size() != 0) {
                            if (deferred.isPending() && !deferred.isResolved())
                                deferred.resolve(skuDetailsList);
                        } else if (deferred.isPending() && !deferred.isRejected())
                            deferred.reject("Empty sku list!");
                    } else if (deferred.isPending() && !deferred.isRejected())
                        deferred.reject("Google error");
                });
            } else if (deferred.isPending() && !deferred.isRejected())
                deferred.reject("Billing manager is not alive!");
        } else if (deferred.isPending() && !deferred.isRejected())
            deferred.reject("Empty or missing product list can't be queried from PlayStore!");

        deferred.promise();

        return deferred;
    }

    /**
     * Same query for one-time products, with one difference: an empty or null id list resolves
     * with null instead of rejecting. A catalogue with no one-time products therefore still lets
     * the combined query succeed.
     */
    private Promise<List<SkuDetails>, String, Object> getInnAppProductPriceFromGoogleStore(final List<String> productIds) {
        final DeferredObject<List<SkuDetails>, String, Object> deferred = new DeferredObject<>();
        if (null != productIds && productIds.size() != 0) {
            if (billingManagerStillAlive()) {
                billingManager.querySkuDetailsAsync("inapp", productIds, new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        if (billingResult.getResponseCode() == 0 && skuDetailsList != null) {
                            if (skuDetailsList.size() != 0) {
                                if (deferred.isPending() && !deferred.isResolved())
                                    deferred.resolve(skuDetailsList);
                            } else if (deferred.isPending() && !deferred.isRejected())
                                deferred.reject("Empty sku list!");
                        } else if (deferred.isPending() && !deferred.isRejected())
                            deferred.reject("Google error");
                    }
                });
            } else if (deferred.isPending() && !deferred.isRejected())
                deferred.reject("Billing manager is not alive!");
        } else if (deferred.isPending() && !deferred.isResolved())
            deferred.resolve(null);

        deferred.promise();

        return deferred;
    }

    /**
     * Runs on the UI thread and needs a non-empty list, because the discounted id is read from the
     * first product. It splits Play Store ids by type, queries both product types at once, and
     * merges the results into BillingVMs that become the new cache.
     */
    @UiThread
    protected void getProductsPriceWithDiscountedProductId(final List<ProductInfoDTO> products, final Deferred<List<BillingVM>, String, Object> deferred) {
        List<String> subscriptionList = new ArrayList<>();
        List<String> inappList = new ArrayList<>();
        final String discountedProductId = products.get(0).getDiscountedProductId();

        for (ProductInfoDTO productInfoDTO : products) {
            if (productInfoDTO.isSubscription())
                subscriptionList.add(productInfoDTO.getPlayStoreId());
            else
                inappList.add(productInfoDTO.getPlayStoreId());
        }
        // While the discounted price is unknown, its id is queried at the front of the
        // subscription ids. Example: products a (subscription) and b (one-time) with discounted id
        // d give subscription ids [d, a] and one-time ids [b].
        if (null == discountedProductPrice)
            subscriptionList.add(0, discountedProductId);

        DeferredManager promises = new DefaultDeferredManager();
        // jdeferred's when() resolves with both results once both promises resolve, and fails as
        // soon as either fails. One failed query therefore rejects the whole catalogue.
        Promise finalPromise = promises.when(
                getSubscriptionPriceFromGoogleStore(subscriptionList),
                getInnAppProductPriceFromGoogleStore(inappList)
        );

        finalPromise.done(new DoneCallback<MultipleResults>() {
            @Override
            public void onDone(MultipleResults result) {
                if (null != result && result.size() > 0) {
                    List<SkuDetails> skuDetailsList = new ArrayList<>();
                    // Each slot holds one query's result. The one-time slot holds null when there
                    // were no one-time ids, and the instanceof check skips it.
                    for (int i = 0; i < result.size(); i++)
                        if (null != result.get(i) && result.get(i).getResult() instanceof ArrayList)
                            skuDetailsList.addAll((ArrayList<SkuDetails>) result.get(i).getResult());

                    // While no discounted price is stored, the discounted product's details are
                    // taken out of the merged list and its formatted price is kept, so it is not
                    // listed as a regular product.
                    if (!(discountedProductPrice != null && !discountedProductPrice.isEmpty()))
                        removeDiscountedProductFromList(skuDetailsList, discountedProductId);

                    // BillingVMWrapper pairs each ProductInfoDTO with its SkuDetails. The result
                    // replaces cachedProducts before the caller's deferred resolves.
                    List<BillingVM> productList = createBillingVM(products, skuDetailsList);
                    cachedProducts = productList;
                    if (null != deferred && deferred.isPending())
                        deferred.resolve(productList);
                }
            }
        });

        finalPromise.fail(reject -> {
            if (deferred != null && deferred.isPending())
                deferred.reject("There is an error during fetch play store products.");
            Log.d(TAG, "There is an error during fetch play store products.");
        });
    }

    /**
     * Runs on a worker thread and fetches the product list from the server. A valid non-empty list
     * is priced, and a valid empty list is answered with the fallback copy if one exists. An
     * invalid reply or network failure shows an error dialog whose retry calls this again with the
     * same deferred.
     */
    @Background
    protected void getProductsAsync(final Deferred<List<BillingVM>, String, Object> deferred) {
        webServerService.getProductList(new Callback<ProductListDTO>() {
            @Override
            public void success(ProductListDTO ProductListDTO, Response response) {
                // Check if there was an error on api level
                if (ProductListDTO != null && ProductListDTO.isValid()) {
                    if (ProductListDTO.getProducts() != null && ProductListDTO.getProducts().size() != 0) {

                        getProductsPriceWithDiscountedProductId(ProductListDTO.getProducts(), deferred);

                    } else if (null != fallbackProducts)
                        deferred.resolve(fallbackProducts);
                } else {
                    if (activity != null) {
                        String errorMessage = (ProductListDTO != null && ProductListDTO.getErrorMessage() != null) ?
                                ProductListDTO.getErrorMessage() :
                                "";
                        activity.handleError(new DialogMessage(errorMessage, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
                            @Override
                            public void onRetry() {
                                if (activity != null)
                                    getProductsAsync(deferred);
                            }
                        }));
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (activity != null) {
                    String errorMessage = (error != null && error.getCause() != null) ?
                            error.getCause().toString() :
                            "";
                    activity.handleError(new DialogMessage(errorMessage, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
                        @Override
                        public void onRetry() {
                            getProductsAsync(deferred);
                        }
                    }));
                }
            }
        });
    }
    //endregion

    //region util methods
    private List<BillingVM> createBillingVM(List<ProductInfoDTO> productInfoDTOs, List<SkuDetails> skuDetailsList) {
        return BillingVMWrapper.createBillingVM(productInfoDTOs, skuDetailsList);
    }

    /**
     * Closes this component's popups, then tells the adapter whether all courses should be
     * activated: true after a successful payment, false after an unsuccessful one.
     */
    private void closeDialog(boolean activateAllCourses) {
        if (simplePopupHelper != null)
            simplePopupHelper.closeDialogs();
        if (null != shopManagerAdapter) {
            shopManagerAdapter.onCloseDialog(activateAllCourses);
        }
    }

    /**
     * Records that the product with this analytic key was put in the cart; any exception from
     * analytics is ignored.
     */
    private void trackAnalytics(String productId) {
        try {
            AnalyticsManager_.getInstance_(activity).trackEvent(AnalyticsManager.CTAEvent.PLAN_IN_CART.setLabel(productId));
        } catch (Exception e) {

        }
    }
    //endregion

    public boolean hasBestDealProduct() {
        // True only when the sales flow has a best deal and its id is non-null and non-empty.
        return salesFlowManager.hasBestDealProduct() && salesFlowManager.getBestDealProductId() != null && !salesFlowManager.getBestDealProductId().isEmpty();
    }

    /**
     * Serves the best-deal product from the cache when its Play Store id is there. Otherwise it
     * queries Play for that one subscription id and wraps salesFlowManager's best-deal product
     * with the returned details. Rejects when the sales flow has no best deal or the Play query
     * fails.
     */
    public Promise<BillingVM, String, Object> getBestDealProductWithPrice() {
        final DeferredObject<BillingVM, String, Object> deferred = new DeferredObject<>();

        if (salesFlowManager.hasBestDealProduct()) {
            BillingVM bestDealProduct = findBestDealProductInCachedProducts();
            if (bestDealProduct != null) {
                if (deferred.isPending() && !deferred.isResolved())
                    deferred.resolve(bestDealProduct);
            } else {
                List<String> productList = new ArrayList<>();
                productList.add(salesFlowManager.getBestDealProductId());
                SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
                builder.setSkusList(productList);
                builder.setType("subs");

                DeferredManager finishingPromises = new DefaultDeferredManager();
                Promise<List<SkuDetails>, String, Object> getPriceFromGoogle = getSubscriptionPriceFromGoogleStore(productList);
                finishingPromises.when(getPriceFromGoogle);
                getPriceFromGoogle.done(new DoneCallback<List<SkuDetails>>() {
                    @Override
                    public void onDone(List<SkuDetails> skuDetailsList) {
                        if (null != skuDetailsList && skuDetailsList.size() > 0) {
                            List<BillingVM> bestDealProductList = createBillingVM(Collections.singletonList(salesFlowManager.getBestDealProduct()), skuDetailsList);
                            if (null != bestDealProductList && bestDealProductList.size() > 0)
                                if (deferred.isPending() && !deferred.isResolved())
                                    deferred.resolve(bestDealProductList.get(0));
                        }
                    }
                });

                getPriceFromGoogle.fail(new FailCallback<String>() {
                    @Override
                    public void onFail(String error) {
                        if (deferred.isPending() && !deferred.isRejected())
                            deferred.reject(error);
                    }
                });
            }
        } else if (deferred.isPending() && !deferred.isRejected())
            deferred.reject("There is no best deal product!");

        deferred.promise();

        return deferred;
    }

    /**
     * Picks the product for automatic purchase: the best deal when hasBestDealProduct holds,
     * otherwise the shop's highlighted product. A null product from either source becomes a
     * rejection, so this promise resolves only with a non-null product.
     */
    public Promise<BillingVM, String, Object> getSpecialProduct() {
        final DeferredObject<BillingVM, String, Object> deferred = new DeferredObject<>();
        DeferredManager finishingPromises = new DefaultDeferredManager();

        if (hasBestDealProduct()) {
            Promise<BillingVM, String, Object> getBestDealProduct = getBestDealProductWithPrice();
            finishingPromises.when(getBestDealProduct);
            getBestDealProduct.done(new DoneCallback<BillingVM>() {
                @Override
                public void onDone(BillingVM product) {
                    if (product != null) {
                        if (deferred.isPending() && !deferred.isResolved())
                            deferred.resolve(product);
                    } else if (deferred.isPending() && !deferred.isRejected())
                        deferred.reject("There is no product!");
                }
            });
            getBestDealProduct.fail(new FailCallback<String>() {
                @Override
                public void onFail(String error) {
                    if (deferred.isPending() && !deferred.isRejected())
                        deferred.reject(error);
                }
            });
        } else {
            Promise<BillingVM, String, Object> getHighlightedProduct = getHighlightedProductOnShop();
            finishingPromises.when(getHighlightedProduct);
            getHighlightedProduct.done(new DoneCallback<BillingVM>() {
                @Override
                public void onDone(BillingVM product) {
                    if (product != null) {
                        if (deferred.isPending() && !deferred.isResolved())
                            deferred.resolve(product);
                    } else if (deferred.isPending() && !deferred.isRejected())
                        deferred.reject("There is no product!");
                }
            });
            getHighlightedProduct.fail(new FailCallback<String>() {
                @Override
                public void onFail(String error) {
                    if (deferred.isPending() && !deferred.isRejected())
                        deferred.reject(error);
                }
            });
        }

        deferred.promise();

        return deferred;
    }

    /**
     * Walks the list in order and stops at the first deciding item: a one-time product leads to
     * the lifetime path, and a best-deal subscription is returned directly. Example: [A, L
     * one-time, B best deal] reaches L first and returns the first of [A, B] after sorting, while
     * [B, L] returns B. Returns null for a null or empty list, or when nothing qualifies.
     */
    private BillingVM findHighlightedProduct(List<BillingVM> products) {
        if (null != products && products.size() > 0)
            for (BillingVM billingVM : products) {
                if (!billingVM.getProductInfoDTO().isSubscription())
                    return findHighlightedProductWithLifetime(products, billingVM);
                else if (billingVM.getProductInfoDTO().isBestDeal())
                    return billingVM;
            }

        return null;
    }

    /**
     * Matches on Play Store id, and returns null when the cache is null, empty or lacks that id.
     */
    private BillingVM findBestDealProductInCachedProducts() {
        if (null != cachedProducts && cachedProducts.size() > 0)
            for (BillingVM billingVM : cachedProducts)
                if (billingVM.getProductInfoDTO().getPlayStoreId().equals(salesFlowManager.getBestDealProductId()))
                    return billingVM;

        return null;
    }

    /**
     * Removes the given item from the list passed in, which for the shop lookup is cachedProducts
     * itself. It sorts the rest in place by BillingVM's natural order and returns the first. The
     * caller returns at once, so its for-each loop never continues over the changed list. A
     * sorting error is printed, and the first remaining item is returned unsorted.
     */
    private BillingVM findHighlightedProductWithLifetime(List<BillingVM> products, BillingVM highlightBillingVm) {
        try {
            products.remove(highlightBillingVm);
            Collections.sort(products);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return products.get(0);
    }


    /**
     * Refreshes the user first, then serves the cache or, when the cache is empty, fetches and
     * prices the catalogue. A failed refresh rejects even when products are cached.
     */
    public Promise<List<BillingVM>, String, Object> getProductsWithPrice() {
        final DeferredObject<List<BillingVM>, String, Object> deferred = new DeferredObject<>();
        DeferredManager finishingPromises = new DefaultDeferredManager();
        Promise<ProfileDTO, RetrofitError, Object> userRefreshPromise = salesFlowManager.refreshUser();

        finishingPromises.when(userRefreshPromise);

        userRefreshPromise.done(new DoneCallback<ProfileDTO>() {
            @Override
            public void onDone(ProfileDTO profileDTO) {
                // The cached list object itself is resolved, so callers share it with this
                // component.
                if (null == cachedProducts || cachedProducts.size() == 0)
                    getProductsAsync(deferred);
                else
                    deferred.resolve(cachedProducts);
            }
        });

        userRefreshPromise.fail(new FailCallback<RetrofitError>() {
            @Override
            public void onFail(RetrofitError error) {
                if (deferred.isPending() && !deferred.isRejected()) {
                    deferred.reject("Something wrong with user refresh");
                    Log.d(TAG, "onFail: ");
                }
            }
        });

        deferred.promise();

        return deferred;
    }

    /**
     * Uses the cache when it yields a highlighted product, otherwise loads the catalogue first.
     * Unlike getSpecialProduct, it can resolve with null when no item qualifies. Failures are
     * rejected with a generic "Error".
     */
    public Promise<BillingVM, String, Object> getHighlightedProductOnShop() {
        final Deferred<BillingVM, String, Object> deferred = new DeferredObject<>();

        BillingVM highlightedProduct = findHighlightedProduct(cachedProducts);
        if (highlightedProduct != null) {
            if (deferred.isPending() && !deferred.isResolved())
                deferred.resolve(highlightedProduct);
        } else {
            DeferredManager finishingPromises = new DefaultDeferredManager();
            Promise<List<BillingVM>, String, Object> getProducts = getProductsWithPrice();
            finishingPromises.when(getProducts);

            getProducts.done(new DoneCallback<List<BillingVM>>() {
                @Override
                public void onDone(List<BillingVM> products) {
                    BillingVM highlightedProduct = findHighlightedProduct(products);
                    if (deferred.isPending() && !deferred.isResolved())
                        deferred.resolve(highlightedProduct);
                }
            });

            getProducts.fail(new FailCallback<String>() {
                @Override
                public void onFail(String error) {
                    if (deferred.isPending() && !deferred.isRejected())
                        deferred.reject("Error");
                }
            });
        }

        deferred.promise();

        return deferred;
    }

    /**
     * Finds the special product and starts its purchase flow. A failed lookup shows an error
     * dialog whose retry repeats the whole lookup. startPurchaseFlow still quietly ignores a
     * product without details, or a dead billing client.
     */
    public void startBestDealOrHighlightedProductAutoPurchaseFlow() {
        DeferredManager finishingPromises = new DefaultDeferredManager();

        Promise<BillingVM, String, Object> getProductPromise = getSpecialProduct();
        finishingPromises.when(getProductPromise);

        getProductPromise.done(new DoneCallback<BillingVM>() {
            @Override
            public void onDone(BillingVM billingVM) {
                if (billingVM != null)
                    startPurchaseFlow(billingVM);
            }
        });

        getProductPromise.fail(new FailCallback<String>() {
            @Override
            public void onFail(String error) {
                if (activity != null) {
                    activity.handleError(new DialogMessage(error, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
                        @Override
                        public void onRetry() {
                            if (activity != null)
                                startBestDealOrHighlightedProductAutoPurchaseFlow();
                        }
                    }));
                }
            }
        });
    }

    /**
     * Finds the first SkuDetails with the discounted id, keeps its formatted price and removes it
     * from the list. The break is required: removing inside a for-each loop and then continuing
     * would throw ConcurrentModificationException.
     */
    private void removeDiscountedProductFromList(List<SkuDetails> skuDetailsList, String discountedProductId) {
        if (null != skuDetailsList && skuDetailsList.size() > 0) {
            for (SkuDetails skuDetails : skuDetailsList) {
                if (skuDetails.getSku().equals(discountedProductId)) {
                    discountedProductPrice = UiUtils.formatPriceFromPlayStore(skuDetails, null, false);
                    skuDetailsList.remove(skuDetails);
                    break;
                }
            }
        }
    }
}
