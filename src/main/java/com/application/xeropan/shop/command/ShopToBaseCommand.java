/*
 * Switches the shop to its base layout. It posts ShopToBaseEvent, shows the resizable main title
 * and the product and button sections, hides the gradient purchase and already-PRO views, and
 * clears the bottom padding.
 */
package com.application.xeropan.shop.command;

import com.application.xeropan.core.ServiceBus;
import com.application.xeropan.shop.event.ShopToBaseEvent;

public class ShopToBaseCommand extends SetShopScreenCommand {

    public ShopToBaseCommand (SetShopScreenCommand.Builder builder){
        super(builder);
    }

    @Override
    public void execute() {
        ServiceBus.triggerEvent(new ShopToBaseEvent());
        mainTitle.setSimpleTitleVisibility(false);
        mainTitle.setResizableTitleVisibility(true);
        // With a lesson time limit the compare table is hidden. Otherwise its visibility is left
        // as it is and only its title is shown.
        if (hasTimeInLessonsLimit){
            setViewVisibility(compareTableView, false);
        }else {
            compareTableView.setTitleVisible(true);
        }

        setViewVisibility(mainTitle, true);
        setViewVisibility(proViewPager, true);
        setViewVisibility(productsView, true);
        setViewVisibility(alreadyPROUserHint, true);
        setViewVisibility(buttonsTitle, true);
        setViewVisibility(buttonsContainer, true);
        setViewVisibility(buyProGradientView, false);
        setViewVisibility(alreadyProUserView, false);
        setViewVisibility(closeButton, !onIsland);
        setViewBottomPadding(bottomView, 0);
    }
}
