/*
 * Switches the shop to the already-PRO layout. It posts ShopToProEvent, binds and shows the
 * already-PRO view, hides the title, product, button and gradient sections, shows the close button
 * only off the island, and clears the bottom padding.
 */
package com.application.xeropan.shop.command;

import com.application.xeropan.core.ServiceBus;
import com.application.xeropan.shop.event.ShopToProEvent;

public class ShopToProCommand extends SetShopScreenCommand {

    public ShopToProCommand (SetShopScreenCommand.Builder builder){
        super(builder);
    }


    /**
     * Kept apart from execute, it shows the compare table title only when there is no lesson time
     * limit and the table is set.
     */
    public void setCompareTableToProState(){
        if (!hasTimeInLessonsLimit && compareTableView != null){
            compareTableView.setTitleVisible(true);
        }
    }

    @Override
    public void execute() {
        ServiceBus.triggerEvent(new ShopToProEvent());
        alreadyProUserView.bind();
        setViewVisibility(mainTitle, false);
        setViewVisibility(proViewPager, false);
        setViewVisibility(productsView, false);
        setViewVisibility(alreadyPROUserHint, false);
        setViewVisibility(buttonsTitle, false);
        setViewVisibility(buttonsContainer, false);
        setViewVisibility(buyProGradientView, false);
        setViewVisibility(alreadyProUserView, true);
        setViewVisibility(closeButton, !onIsland);
        setViewBottomPadding(bottomView, 0);
    }
}
