/*
 * Asks SubscriptionComponent for products with prices and reports the outcome through a callback
 * supplied by the caller. execute gets a jdeferred Promise, attaches done and fail handlers, and
 * returns at once. The callback runs later, either with the priced list or with a bare failure
 * signal.
 */
package com.application.xeropan.shop.command;

import com.application.xeropan.shop.logic.SubscriptionComponent;
import com.application.xeropan.shop.model.BillingVM;
import com.application.xeropan.utils.Command;

import java.util.List;

import org.jdeferred.DeferredManager;
import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DefaultDeferredManager;

public class FetchProductsCommand implements Command {
    private SubscriptionComponent subscriptionComponent;
    private FetchProductCommandCallback callback;

    public FetchProductsCommand(SubscriptionComponent subscriptionComponent, FetchProductCommandCallback callback) {
        this.subscriptionComponent = subscriptionComponent;
        this.callback = callback;
    }

    @Override
    public void undo() {

    }

    @Override
    public void execute() {
        DeferredManager collector = new DefaultDeferredManager();
        Promise<List<BillingVM>, String, Object> productsWithPrice = subscriptionComponent.getProductsWithPrice();
        collector.when(productsWithPrice);
        productsWithPrice.done(new DoneCallback<List<BillingVM>>() {
            @Override
            public void onDone(List<BillingVM> result) {
                // A null callback is allowed, and the result is then dropped.
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }
        });
        productsWithPrice.fail(new FailCallback<String>() {
            @Override
            public void onFail(String result) {
                if (callback != null) {
                    // The failure string from the promise is discarded, so callers learn only that
                    // fetching failed.
                    callback.onFail();
                }
            }
        });
    }

    /**
     * Receives the outcome of one execute. A promise that settles either resolves or rejects, so
     * only one of the two methods runs.
     */
    public interface FetchProductCommandCallback {
        void onSuccess(List<BillingVM> products);

        void onFail();
    }
}
