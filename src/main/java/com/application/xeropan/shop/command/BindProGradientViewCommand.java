/*
 * Binds a product and discount percentage to the gradient purchase view, and turns the view's
 * dismiss and start-purchase clicks into events posted on ServiceBus. The constructor captures the
 * view, product and percentage, and execute does the binding. clear drops the view and product
 * references, so a later execute and any later click do nothing.
 */
package com.application.xeropan.shop.command;

import com.application.xeropan.core.ServiceBus;
import com.application.xeropan.interfaces.ClickableStringCallback;
import com.application.xeropan.shop.event.MoreAbourProDismissEvent;
import com.application.xeropan.shop.event.MoreAboutProStartPurchaseEvent;
import com.application.xeropan.shop.model.BillingVM;
import com.application.xeropan.shop.view.BuyProGradientView;
import com.application.xeropan.utils.Command;

public class BindProGradientViewCommand implements Command {
    private BuyProGradientView buyProGradientView;
    private BillingVM product;
    private int discountedPercentage;

    private BindProGradientViewCommand() {
    }

    public BindProGradientViewCommand(BuyProGradientView buyProGradientView, BillingVM product, int discountedPercentage) {
        this.buyProGradientView = buyProGradientView;
        this.product = product;
        this.discountedPercentage = discountedPercentage;
    }

    @Override
    public void undo() {

    }

    /**
     * Nulling the view also silences the callbacks bound in execute, because they check this field
     * when clicked.
     */
    public void clear() {
        buyProGradientView = null;
        product = null;
    }

    @Override
    public void execute() {
        if (buyProGradientView != null && product != null) {
            buyProGradientView.bind(product, new ClickableStringCallback() {
                @Override
                public void execute() {
                    // The field is read when the click happens, not when binding happens, so a
                    // click after clear posts no event.
                    if (buyProGradientView != null) {
                        ServiceBus.triggerEvent(new MoreAbourProDismissEvent());
                    }
                }
            }, discountedPercentage, new BuyProGradientView.StartPurchaseCallback() {
                @Override
                public void startPurchaseFlow(BillingVM product) {
                    if (buyProGradientView != null) {
                        // The event carries the product the view hands back, not the field,
                        // because the parameter shadows it.
                        ServiceBus.triggerEvent(new MoreAboutProStartPurchaseEvent(product));
                    }
                }
            });
        }
    }
}
