package com.application.xeropan.shop.logic;

import android.content.res.Resources;

import com.application.xeropan.R;
import com.application.xeropan.android.XeropanApplication;
import com.application.xeropan.models.dto.PaymentDTO;
import com.application.xeropan.models.dto.ProductInfoDTO;
import com.application.xeropan.models.dto.ProfileDTO;
import com.application.xeropan.models.dto.SalesFlowDTO;
import com.application.xeropan.models.dto.UserDTO;
import com.application.xeropan.models.enums.ProfileScopes;
import com.application.xeropan.models.enums.UserActionType;
import com.application.xeropan.net.WebServerService;
import com.application.xeropan.utils.SimplePopupHelper;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Answers the sales questions about the current user (PRO state, PRO banner, best deal offer)
 * from the user the server last sent, and reloads or updates that user.
 */
@EBean
public class SalesFlowManager {

    @App
    protected XeropanApplication app;

    @Bean
    protected WebServerService webServerService;

    /**
     * Popups opened by the sales flow; closeDialogs closes them all.
     */
    private final List<SimplePopupHelper> popupHelpers = new ArrayList<>();

    //region User state
    public boolean isUserPro() {
        return app.getCurrentUser() != null && app.getCurrentUser().isPro();
    }

    /**
     * The sales flow the server set on the current user, or null.
     */
    private SalesFlowDTO getSalesFlow() {
        UserDTO user = app.getCurrentUser();
        if (user == null || user.getState() == null) {
            return null;
        }
        return user.getState().getSalesFlow();
    }

    /**
     * A PRO banner shows only for a user who is not PRO and whose sales flow asks for it.
     */
    public boolean hasProBanner() {
        SalesFlowDTO salesFlow = getSalesFlow();
        return !isUserPro() && salesFlow != null && salesFlow.hasProBanner();
    }

    /**
     * The product the server offers this user as a best deal, or null.
     */
    public ProductInfoDTO getBestDealProduct() {
        SalesFlowDTO salesFlow = getSalesFlow();
        return salesFlow != null ? salesFlow.getBestDealProduct() : null;
    }

    public boolean hasBestDealProduct() {
        return getBestDealProduct() != null;
    }

    public String getBestDealProductId() {
        ProductInfoDTO bestDealProduct = getBestDealProduct();
        return bestDealProduct != null ? bestDealProduct.getPlayStoreId() : null;
    }

    /**
     * The play store id of the product the user pays for, or null.
     */
    public String getPurchasedSubscriptionId() {
        PaymentDTO payment = getPayment();
        return payment != null && payment.getProductInfo() != null ? payment.getProductInfo().getPlayStoreId() : null;
    }

    /**
     * Whether the shop words its offer as a free trial: the best deal's trial when there is a best
     * deal, otherwise a trial is offered only to a user who has never paid for a product.
     */
    public boolean bindShopScreenInTrialMode() {
        ProductInfoDTO bestDealProduct = getBestDealProduct();
        if (bestDealProduct != null) {
            return bestDealProduct.hasTrialPeriod();
        }
        PaymentDTO payment = getPayment();
        return app.getCurrentUser() != null && (payment == null || payment.getProductInfo() == null);
    }

    private PaymentDTO getPayment() {
        UserDTO user = app.getCurrentUser();
        if (user == null || user.getState() == null) {
            return null;
        }
        return user.getState().getPayment();
    }

    /**
     * The call-to-action title of a trial product with this monthly price.
     */
    public String getProductCtaTitle(Resources resources, String monthlyPrice) {
        return resources.getString(R.string.shop_trial_cta_title, monthlyPrice);
    }
    //endregion

    //region Network
    /**
     * Reloads the user. A valid profile replaces the app's user; the promise resolves with the
     * profile either way and rejects on a network error.
     */
    public Promise<ProfileDTO, RetrofitError, Object> refreshUser() {
        final DeferredObject<ProfileDTO, RetrofitError, Object> deferred = new DeferredObject<>();
        webServerService.getProfileWithScopes(ProfileScopes.getForSimpleUser(), new Callback<ProfileDTO>() {
            @Override
            public void success(ProfileDTO profileDTO, Response response) {
                if (profileDTO != null && profileDTO.isValid() && profileDTO.getUser() != null) {
                    app.setUser(profileDTO.getUser());
                }
                if (deferred.isPending())
                    deferred.resolve(profileDTO);
            }

            @Override
            public void failure(RetrofitError error) {
                if (deferred.isPending())
                    deferred.reject(error);
            }
        });
        return deferred.promise();
    }

    /**
     * Reports a user action; the server answers with the user, which may carry a new sales flow.
     * The caller decides whether to store it.
     */
    public Promise<UserDTO, RetrofitError, Object> sendUserAction(UserActionType actionType) {
        final DeferredObject<UserDTO, RetrofitError, Object> deferred = new DeferredObject<>();
        webServerService.sendUserAction(actionType, System.currentTimeMillis() / 1000L, new Callback<UserDTO>() {
            @Override
            public void success(UserDTO userDTO, Response response) {
                if (deferred.isPending())
                    deferred.resolve(userDTO);
            }

            @Override
            public void failure(RetrofitError error) {
                if (deferred.isPending())
                    deferred.reject(error);
            }
        });
        return deferred.promise();
    }
    //endregion

    //region Popups
    public void addPopupHelper(SimplePopupHelper popupHelper) {
        if (popupHelper != null && !popupHelpers.contains(popupHelper)) {
            popupHelpers.add(popupHelper);
        }
    }

    public void closeDialogs() {
        List<SimplePopupHelper> helpers = new ArrayList<>(popupHelpers);
        popupHelpers.clear();
        for (SimplePopupHelper popupHelper : helpers) {
            popupHelper.closeDialogs();
        }
    }
    //endregion
}
