package com.application.xeropan.shop.helper;

import android.content.Context;

import com.application.xeropan.R;
import com.application.xeropan.fragments.UxShopFragment;
import com.application.xeropan.shop.logic.SalesFlowManager;
import com.application.xeropan.shop.logic.SubscriptionComponent;
import com.application.xeropan.shop.model.BillingVM;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.jdeferred.Promise;

/**
 * Finds the product a sales call-to-action offers (the best deal, else the shop's highlighted
 * product) and words the button for it.
 */
@EBean
public class CtaTitleHelper {

    @Bean
    protected SalesFlowManager salesFlowManager;

    /**
     * Reports through the callback: ctaTitleReady with the product, its title and whether it is a
     * best deal with a trial; onFail with no price when no product could be found.
     */
    public void provideBestDealProductForCTA(final Context context, SubscriptionComponent subscriptionComponent, final UxShopFragment.CtaTitleCallback callback) {
        if (subscriptionComponent == null || callback == null) {
            return;
        }
        final boolean bestDeal = subscriptionComponent.hasBestDealProduct();
        Promise<BillingVM, String, Object> specialProduct = subscriptionComponent.getSpecialProduct();
        specialProduct.done(product -> {
            if (context == null) {
                return;
            }
            String ctaTitle = product.isTrial()
                    ? salesFlowManager.getProductCtaTitle(context.getResources(), product.getFormattedMonthlyPrice())
                    : context.getResources().getString(R.string.onboarding_sales_cta_after_trial);
            callback.ctaTitleReady(product, ctaTitle, bestDeal && product.isTrial());
        });
        specialProduct.fail(error -> callback.onFail("", false));
    }
}
