/*
 * Switches the shop to the more-about-PRO layout. It posts ShopToMoreAboutProEvent, shows the
 * simple title and the gradient purchase view, hides the product, button and close sections, and
 * adds bottom padding.
 */
package com.application.xeropan.shop.command;

import com.application.xeropan.R;
import com.application.xeropan.core.ServiceBus;
import com.application.xeropan.interfaces.ClickableStringCallback;
import com.application.xeropan.shop.event.MoreAbourProDismissEvent;
import com.application.xeropan.shop.event.ShopToMoreAboutProEvent;

public class ShopToMoreAboutProCommand extends SetShopScreenCommand {

    public ShopToMoreAboutProCommand (SetShopScreenCommand.Builder builder){
        super(builder);
    }

    @Override
    public void execute() {
        ServiceBus.triggerEvent(new ShopToMoreAboutProEvent());
        mainTitle.setSimpleTitleVisibility(true);
        mainTitle.setResizableTitleVisibility(false);
        buyProGradientView.setOnIslandMode(onIsland);
        // On the island the cancel hint is hidden. Elsewhere it is bound to text from the sales
        // flow and to a click that posts MoreAbourProDismissEvent while the view is still set.
        if(onIsland) {
            buyProGradientView.setCancelHintVisibility(false);
        } else if(salesFlowManager != null && buyProGradientView != null) {
            buyProGradientView.bindCancelHint(salesFlowManager.bindShopScreenInTrialMode(), new ClickableStringCallback() {
                @Override
                public void execute() {
                    if (buyProGradientView != null) {
                        ServiceBus.triggerEvent(new MoreAbourProDismissEvent());
                    }
                }
            });
        }
        if (hasTimeInLessonsLimit){
            setViewVisibility(compareTableView, false);
        }else {
            // Unlike the base layout, this one keeps the compare table's visibility and hides only
            // its title.
            compareTableView.setTitleVisible(false);
        }

        setViewVisibility(mainTitle, true);
        setViewVisibility(proViewPager, false);
        setViewVisibility(productsView, false);
        setViewVisibility(alreadyPROUserHint, false);
        setViewVisibility(buttonsTitle, false);
        setViewVisibility(buttonsContainer, false);
        setViewVisibility(buyProGradientView, true);
        setViewVisibility(alreadyProUserView, false);
        setViewVisibility(closeButton, false);
        // The shop_bottom_placeholder dimension is rounded to whole pixels, so 56.4 becomes 56.
        // buttonsContainer only supplies Resources here, even though it was just hidden.
        int bottomPadding = Math.round(buttonsContainer.getResources().getDimension(R.dimen.shop_bottom_placeholder));
        setViewBottomPadding(bottomView, bottomPadding);
    }
}
