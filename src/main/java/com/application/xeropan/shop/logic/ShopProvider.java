package com.application.xeropan.shop.logic;

import com.application.xeropan.fragments.UxShopFragment;

/**
 * A screen that hosts a shop fragment.
 */
public interface ShopProvider {

    /**
     * The hosted shop, or null while there is none.
     */
    UxShopFragment getShop();

    /**
     * Why a screen creates its shop fragment. BANNER only prepares the shop, so a PRO banner can
     * open it later; TIMER opens it as soon as it is ready (the free lesson time ran out).
     */
    enum ProvideFor {
        BANNER,
        TIMER
    }
}
