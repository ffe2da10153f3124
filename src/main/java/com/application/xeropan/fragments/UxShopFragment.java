package com.application.xeropan.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.application.xeropan.R;
import com.application.xeropan.core.ServiceBus;
import com.application.xeropan.core.XActivity;
import com.application.xeropan.core.XFragment;
import com.application.xeropan.core.event.FullScreenSalesPopupCloseEvent;
import com.application.xeropan.core.event.ProSubscriptionEvent;
import com.application.xeropan.core.event.ShopFailedToConnectEvent;
import com.application.xeropan.core.event.ShopReadyAndConnectedEvent;
import com.application.xeropan.net.AnalyticsManager;
import com.application.xeropan.shop.command.BindProGradientViewCommand;
import com.application.xeropan.shop.command.FetchProductsCommand;
import com.application.xeropan.shop.command.SetShopScreenCommand;
import com.application.xeropan.shop.command.ShopToBaseCommand;
import com.application.xeropan.shop.command.ShopToMoreAboutProCommand;
import com.application.xeropan.shop.command.ShopToProCommand;
import com.application.xeropan.shop.event.MoreAbourProDismissEvent;
import com.application.xeropan.shop.event.MoreAboutProStartPurchaseEvent;
import com.application.xeropan.shop.helper.SubscriptionTrackingHelper;
import com.application.xeropan.shop.logic.SalesFlowManager;
import com.application.xeropan.shop.logic.ShopProvider;
import com.application.xeropan.shop.logic.SubscriptionComponent;
import com.application.xeropan.shop.logic.SubscriptionManagerAdapter;
import com.application.xeropan.shop.model.BillingVM;
import com.application.xeropan.shop.view.AlreadyProUserView;
import com.application.xeropan.shop.view.BuyProGradientView;
import com.application.xeropan.shop.view.ShopProductionsView;
import com.application.xeropan.shop.view.ShopSectionTitleView;
import com.application.xeropan.utils.ProPopUpFactory;
import com.application.xeropan.utils.SimplePopupHelper;
import com.application.xeropan.utils.UXDialogManager;
import com.application.xeropan.utils.UiUtils;
import com.application.xeropan.views.CompareTableView;
import com.application.xeropan.views.ProFunctionsViewPager;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;

/**
 * The shop screen: PRO functions, the product cards and the buttons (base state), one offered
 * product with a buy button (more-about-PRO state), or the already-PRO state. It owns a
 * SubscriptionComponent, so it holds the Play Billing connection of its activity.
 * Outside the island hub it lives in a container of its activity, hidden until showShopScreen.
 */
@EFragment(R.layout.fragment_ux_shop)
public class UxShopFragment extends XFragment {

    /**
     * Receives the product a sales call-to-action offers, with the button title for it.
     */
    public interface CtaTitleCallback {
        void ctaTitleReady(BillingVM product, String ctaTitle, boolean onTrialBestDeal);

        void onFail(String dollarPrice, boolean alwaysDollarPriceToPopup);
    }

    /**
     * Called when hideShopScreen has finished hiding the shop.
     */
    public interface ShopHiddenCallback {
        void onShopHidden();
    }

    protected enum ShopState {
        BASE,
        MORE_ABOUT_PRO,
        PRO
    }

    /**
     * Slide time of showShopScreen and hideShopScreen, in milliseconds.
     */
    private static final int SHOP_SLIDE_TIME = 300;

    /**
     * Why the hosting screen created the shop; null on the island hub.
     */
    @FragmentArg
    protected ShopProvider.ProvideFor provideFor;
    /**
     * Set when the host created the shop to show this PRO popup (with the teacher's picture for
     * the classroom popups); the popup opens once the shop's views are ready.
     */
    @FragmentArg
    protected ProPopUpFactory.Type proPopupType;
    @FragmentArg
    protected String teacherImageUrl;

    @Bean
    protected SubscriptionComponent baseSubscriptionComponent;
    @Bean
    protected SalesFlowManager salesFlowManager;
    @Bean
    protected AnalyticsManager analyticsManager;

    @ViewById
    protected FrameLayout notchContainer;
    @ViewById
    protected ShopSectionTitleView mainTitle;
    @ViewById
    protected ProFunctionsViewPager proViewPager;
    @ViewById
    protected ShopProductionsView productsView;
    @ViewById
    protected TextView alreadyPROUserHint;
    @ViewById
    protected CompareTableView compareTableView;
    @ViewById
    protected ShopSectionTitleView buttonsTitle;
    @ViewById
    protected LinearLayout buttonsContainer;
    @ViewById
    protected BuyProGradientView buyProGradientView;
    @ViewById
    protected AlreadyProUserView alreadyProUserView;
    @ViewById
    protected View bottomView;
    @ViewById
    protected FrameLayout closeButton;

    private ShopToBaseCommand shopToBaseCommand;
    private ShopToMoreAboutProCommand shopToMoreAboutProCommand;
    private ShopToProCommand shopToProCommand;
    private BindProGradientViewCommand bindProGradientViewCommand;
    private ShopState shopState;

    private boolean billingReady;
    private boolean pendingPlayServiceError;
    private boolean startBestDealPurchaseWhenReady;
    private boolean enablePurchaseFromMoreAboutPro = true;
    private boolean screenEnabled = true;
    private boolean productsLoaded;
    private boolean productsLoading;
    /**
     * True while the shop can be seen: the shop tab is selected, or the container is shown.
     */
    private boolean onScreen;
    /**
     * True while the shop is shown as the full-screen sales popup; its end is announced with
     * FullScreenSalesPopupCloseEvent.
     */
    private boolean fullScreenSalesPopup;
    private SimplePopupHelper proPopupHelper;

    //region Init
    @AfterViews
    protected void init() {
        if (notchContainer != null) {
            notchContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (notchContainer != null && getActivity() != null) {
                        notchContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        if (UiUtils.hasNotch(getActivity())) {
                            notchContainer.getLayoutParams().height = UiUtils.getNotchHeight(getActivity());
                            notchContainer.requestLayout();
                        }
                    }
                }
            });
        }

        mainTitle.setTitle(getResources().getString(R.string.shop_main_title));
        buttonsTitle.setTitle(getResources().getString(R.string.shop_buttons_title));

        proViewPager.setMode(hasTimeInLessonsLimit() ? ProFunctionsViewPager.Mode.ON_BOARDING_WITH_TIMER : ProFunctionsViewPager.Mode.ON_BOARDING);
        proViewPager.bind(getChildFragmentManager());

        productsView.setShopProductionListener((position, product) -> {
            baseSubscriptionComponent.setPurchaseType(SubscriptionTrackingHelper.PurchaseType.SHOP);
            startPurchase(product);
        });
        alreadyProUserView.setManageSubscriptionListener(view -> baseSubscriptionComponent.openPlayStoreAndManageSubscriptions());

        SetShopScreenCommand.Builder builder = new SetShopScreenCommand.Builder()
                .setMainTitle(mainTitle)
                .setProViewPager(proViewPager)
                .setProductsView(productsView)
                .setAlreadyPROUserHint(alreadyPROUserHint)
                .setButtonsTitle(buttonsTitle)
                .setButtonsContainer(buttonsContainer)
                .setBottomView(bottomView)
                .setCloseButton(closeButton)
                .setCompareTableView(compareTableView)
                .setBuyProGradientView(buyProGradientView)
                .setAlreadyProUserView(alreadyProUserView)
                .setSalesFlowManager(salesFlowManager)
                .setOnIsland(isOnIsland())
                .setHasTimeInLessonsLimit(hasTimeInLessonsLimit());
        shopToBaseCommand = new ShopToBaseCommand(builder);
        shopToMoreAboutProCommand = new ShopToMoreAboutProCommand(builder);
        shopToProCommand = new ShopToProCommand(builder);

        setShopState(salesFlowManager.isUserPro() ? ShopState.PRO : ShopState.BASE);

        // A new view starts a new billing connection and a new product fetch.
        baseSubscriptionComponent.clear();
        billingReady = false;
        productsLoaded = false;
        productsLoading = false;
        baseSubscriptionComponent.initComponent(new SubscriptionManagerAdapter() {
            @Override
            public void doOnBillingClientSetupFinished() {
                onBillingReady();
            }

            @Override
            public void doOnPlayServiceError(int responseCode) {
                onPlayServiceError();
            }

            @Override
            public void setScreenEnabled(boolean enabled) {
                setShopScreenEnabled(enabled);
            }

            @Override
            public void onSuccessfulPaymentDialogOkClicked() {
                refreshShopState();
            }

            @Override
            public void onSuccessfulPaymentDialogCancelClicked() {
                refreshShopState();
            }

            @Override
            public void userRefreshedAfterSuccessfulPayment() {
                refreshShopState();
            }
        }, SubscriptionTrackingHelper.PurchaseType.SHOP, getXActivity());

        if (onScreen) {
            onShopShown();
        }

        if (proPopupType != null) {
            ProPopUpFactory.Type type = proPopupType;
            proPopupType = null;
            showProPopup(getXActivity(), type, teacherImageUrl);
        }
    }

    /**
     * The island hub's shop page answers true; the shop then has no close button.
     */
    protected boolean isOnIsland() {
        return false;
    }

    //endregion

    //region Lifecycle
    @Override
    public void onStart() {
        super.onStart();
        if (!ServiceBus.isRegistered(this)) {
            ServiceBus.register(this);
        }
    }

    @Override
    public void onStop() {
        ServiceBus.unregister(this);
        super.onStop();
    }

    /**
     * Releases the billing connection and the views' callbacks. The host calls it before it
     * removes the shop.
     */
    public void onDispose() {
        ServiceBus.unregister(this);
        baseSubscriptionComponent.clear();
        if (productsView != null) {
            productsView.clear();
        }
        if (bindProGradientViewCommand != null) {
            bindProGradientViewCommand.clear();
        }
        if (proViewPager != null) {
            proViewPager.dispose();
        }
        if (proPopupHelper != null) {
            proPopupHelper.closeDialogs();
        }
        billingReady = false;
    }

    @Override
    public void onDestroy() {
        baseSubscriptionComponent.clear();
        super.onDestroy();
    }
    //endregion

    //region Billing
    private void onBillingReady() {
        billingReady = true;
        ServiceBus.triggerEvent(new ShopReadyAndConnectedEvent(isOnIsland()));
        fetchProducts();
        if (startBestDealPurchaseWhenReady) {
            startBestDealPurchaseWhenReady = false;
            baseSubscriptionComponent.startBestDealOrHighlightedProductAutoPurchaseFlow();
        }
        // TIMER opens the shop as soon as it can sell.
        if (provideFor == ShopProvider.ProvideFor.TIMER && getXActivity() != null && !getXActivity().isFinishing()) {
            getXActivity().showShop();
        }
    }

    /**
     * The error popup is shown at once while the shop is seen, otherwise the next time it is.
     */
    private void onPlayServiceError() {
        billingReady = false;
        ServiceBus.triggerEvent(new ShopFailedToConnectEvent());
        if (onScreen) {
            baseSubscriptionComponent.handlePlayServiceError();
        } else {
            pendingPlayServiceError = true;
            baseSubscriptionComponent.setPendingError(true);
        }
        if (provideFor == ShopProvider.ProvideFor.TIMER && getXActivity() != null && !getXActivity().isFinishing()) {
            getXActivity().showShop();
        }
    }

    public SubscriptionComponent getBaseSubscriptionComponent() {
        return baseSubscriptionComponent;
    }

    /**
     * Buys the best deal (or the highlighted product) at once, or as soon as billing is ready.
     */
    public void provideStartBestDealPurchaseCommand() {
        if (billingReady && baseSubscriptionComponent.billingManagerStillAlive()) {
            baseSubscriptionComponent.startBestDealOrHighlightedProductAutoPurchaseFlow();
        } else {
            startBestDealPurchaseWhenReady = true;
        }
    }

    public void setEnablePurchaseFromMoreAboutPro(boolean enablePurchaseFromMoreAboutPro) {
        this.enablePurchaseFromMoreAboutPro = enablePurchaseFromMoreAboutPro;
    }

    private void startPurchase(BillingVM product) {
        if (screenEnabled && product != null) {
            baseSubscriptionComponent.startPurchaseFlow(product);
        }
    }

    /**
     * Disabled while a purchase is under way; the purchase shows its own loading.
     */
    @UiThread
    protected void setShopScreenEnabled(boolean enabled) {
        screenEnabled = enabled;
        if (enabled && isAdded()) {
            hideXLoading();
        }
        if (buyProGradientView != null && enabled) {
            buyProGradientView.stopButtonLoading();
        }
    }
    //endregion

    //region Products
    /**
     * Loads the products once the billing connection is ready; a fetch already under way or
     * finished is not repeated.
     */
    protected void fetchProducts() {
        if (!billingReady || productsLoading || productsLoaded || productsView == null) {
            return;
        }
        productsLoading = true;
        productsView.reset();
        new FetchProductsCommand(baseSubscriptionComponent, new FetchProductsCommand.FetchProductCommandCallback() {
            @Override
            public void onSuccess(List<BillingVM> products) {
                productsLoading = false;
                productsLoaded = true;
                onProductsLoaded(products);
            }

            @Override
            public void onFail() {
                productsLoading = false;
            }
        }).execute();
    }

    @UiThread
    protected void onProductsLoaded(List<BillingVM> products) {
        if (!isAdded() || productsView == null) {
            return;
        }
        productsView.bindIt(products);
        productsView.setDiscountedProductPrice(baseSubscriptionComponent.getDiscountedProductPrice());
        refreshSubscriptionCancelState();
        bindMoreAboutProProduct();
    }

    /**
     * The more-about-PRO state offers the best deal, or else the highlighted product.
     */
    private void bindMoreAboutProProduct() {
        baseSubscriptionComponent.getSpecialProduct().done(product -> bindGradientView(product));
    }

    @UiThread
    protected void bindGradientView(BillingVM product) {
        if (!isAdded() || buyProGradientView == null || product == null) {
            return;
        }
        if (bindProGradientViewCommand != null) {
            bindProGradientViewCommand.clear();
        }
        int discount = product.getProductInfoDTO() != null ? product.getProductInfoDTO().getDiscountPercentage() : 0;
        bindProGradientViewCommand = new BindProGradientViewCommand(buyProGradientView, product, discount);
        bindProGradientViewCommand.execute();
    }
    //endregion

    //region Shop states
    private void setShopState(ShopState state) {
        if (shopToBaseCommand == null) {
            return;
        }
        shopState = state;
        switch (state) {
            case PRO:
                shopToProCommand.execute();
                shopToProCommand.setCompareTableToProState();
                break;
            case MORE_ABOUT_PRO:
                shopToMoreAboutProCommand.execute();
                break;
            default:
                shopToBaseCommand.execute();
                break;
        }
    }

    /**
     * A PRO user sees the already-PRO state; anyone else keeps the current state.
     */
    @UiThread
    protected void refreshShopState() {
        if (!isAdded()) {
            return;
        }
        if (salesFlowManager.isUserPro()) {
            setShopState(ShopState.PRO);
        } else if (shopState == ShopState.PRO) {
            setShopState(ShopState.BASE);
        }
    }

    /**
     * Shows or hides the free trial's cancel hints for the user's trial mode.
     */
    public void refreshSubscriptionCancelState() {
        if (productsView != null && salesFlowManager != null) {
            productsView.setFreeTrialCancelHintVisibility(salesFlowManager.bindShopScreenInTrialMode() && productsLoaded);
        }
    }

    @Click(R.id.moreAboutProButton)
    protected void onMoreAboutProClick() {
        if (!salesFlowManager.isUserPro()) {
            setShopState(ShopState.MORE_ABOUT_PRO);
        }
    }

    @Click(R.id.manageSubscriptionButton)
    protected void onManageSubscriptionClick() {
        baseSubscriptionComponent.openPlayStoreAndManageSubscriptions();
    }

    @Click(R.id.closeButton)
    protected void onCloseClick() {
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    /**
     * The island hub calls this when its shop page is selected (true) or left (false).
     */
    public void handleOnScreenState(boolean onScreen) {
        this.onScreen = onScreen;
        if (productsView == null) {
            // The views are not there yet; init() catches up.
            return;
        }
        if (onScreen) {
            onShopShown();
        } else if (shopState == ShopState.MORE_ABOUT_PRO) {
            setShopState(ShopState.BASE);
        }
    }

    private void onShopShown() {
        if (pendingPlayServiceError) {
            pendingPlayServiceError = false;
            baseSubscriptionComponent.handlePlayServiceError();
        }
        refreshShopState();
        fetchProducts();
    }
    //endregion

    //region Shop in a container
    /**
     * Slides the shop up in its container.
     */
    public void showShopScreen(RelativeLayout shopContainer) {
        onScreen = true;
        if (shopContainer != null) {
            shopContainer.setVisibility(View.VISIBLE);
            shopContainer.setTranslationY(shopContainer.getHeight() > 0 ? shopContainer.getHeight() : UiUtils.getHeight(shopContainer.getContext()));
            ObjectAnimator animator = ObjectAnimator.ofFloat(shopContainer, View.TRANSLATION_Y, 0);
            animator.setDuration(SHOP_SLIDE_TIME);
            animator.start();
        }
        onShopShown();
    }

    /**
     * Slides the shop down, hides its container and then calls the callback. Leaving the
     * full-screen sales popup this way ends it.
     */
    public void hideShopScreen(final RelativeLayout shopContainer, final ShopHiddenCallback callback) {
        onScreen = false;
        if (shopContainer == null) {
            onShopHidden(null, callback);
            return;
        }
        float height = shopContainer.getHeight() > 0 ? shopContainer.getHeight() : UiUtils.getHeight(shopContainer.getContext());
        ObjectAnimator animator = ObjectAnimator.ofFloat(shopContainer, View.TRANSLATION_Y, height);
        animator.setDuration(SHOP_SLIDE_TIME);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                onShopHidden(shopContainer, callback);
            }
        });
        animator.start();
    }

    private void onShopHidden(RelativeLayout shopContainer, ShopHiddenCallback callback) {
        if (shopContainer != null) {
            shopContainer.setVisibility(View.GONE);
        }
        if (shopState == ShopState.MORE_ABOUT_PRO && !salesFlowManager.isUserPro()) {
            setShopState(ShopState.BASE);
        }
        endFullScreenSalesPopup();
        if (callback != null) {
            callback.onShopHidden();
        }
    }

    public boolean isShopScreenVisible() {
        return onScreen;
    }
    //endregion

    //region Sales popups
    public void showProPopup(XActivity activity, ProPopUpFactory.Type type) {
        showProPopup(activity, type, null);
    }

    /**
     * Opens the PRO popup of this type; its button opens the shop. teacherImageUrl (may be null)
     * is shown by the classroom popups.
     */
    public void showProPopup(XActivity activity, ProPopUpFactory.Type type, String teacherImageUrl) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        try {
            analyticsManager.trackEvent(AnalyticsManager.CTAEvent.PRO_POPUP.setAction(type.name()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (proPopupHelper == null) {
            proPopupHelper = new SimplePopupHelper();
        }
        final XActivity host = activity;
        UXDialogManager dialog = ProPopUpFactory.create(activity, type, teacherImageUrl, getResources().getString(R.string.pro_popup_cta),
                selectedItems -> {
                    proPopupHelper.closeDialogs();
                    if (!host.isFinishing()) {
                        host.showShop();
                    }
                },
                () -> proPopupHelper.closeDialogs());
        salesFlowManager.addPopupHelper(proPopupHelper);
        proPopupHelper.showUXDialog(activity, dialog, true);
    }

    /**
     * Turns the shop into the full-screen sales popup (the more-about-PRO state) and puts it on
     * screen; closing it posts FullScreenSalesPopupCloseEvent.
     */
    public void showFullScreenSalesPopup() {
        if (salesFlowManager.isUserPro()) {
            ServiceBus.triggerEvent(new FullScreenSalesPopupCloseEvent());
            return;
        }
        fullScreenSalesPopup = true;
        setShopState(ShopState.MORE_ABOUT_PRO);
        if (getXActivity() != null) {
            getXActivity().showShop();
        }
    }

    /**
     * Ends the full-screen sales popup after a billing error, without reloading the user.
     */
    public void handleFullScreenSalesPopupWithoutUserRefresh() {
        fullScreenSalesPopup = true;
        endFullScreenSalesPopup();
    }

    private void endFullScreenSalesPopup() {
        if (fullScreenSalesPopup) {
            fullScreenSalesPopup = false;
            ServiceBus.triggerEvent(new FullScreenSalesPopupCloseEvent());
        }
    }
    //endregion

    //region Events
    @Subscribe
    public void onProSubscriptionEvent(ProSubscriptionEvent event) {
        refreshShopState();
    }

    @Subscribe
    public void onMoreAboutProDismissEvent(MoreAbourProDismissEvent event) {
        if (isAdded() && shopState == ShopState.MORE_ABOUT_PRO) {
            if (fullScreenSalesPopup && getActivity() != null) {
                // The popup is left the way the user leaves the shop.
                getActivity().onBackPressed();
            } else {
                setShopState(ShopState.BASE);
            }
        }
    }

    @Subscribe
    public void onMoreAboutProStartPurchaseEvent(MoreAboutProStartPurchaseEvent event) {
        if (isAdded() && onScreen && shopState == ShopState.MORE_ABOUT_PRO && enablePurchaseFromMoreAboutPro) {
            baseSubscriptionComponent.setPurchaseType(salesFlowManager.hasBestDealProduct()
                    ? SubscriptionTrackingHelper.PurchaseType.SPECIAL_OFFER
                    : SubscriptionTrackingHelper.PurchaseType.SHOP);
            startPurchase(event.getProduct());
        }
    }
    //endregion
}
