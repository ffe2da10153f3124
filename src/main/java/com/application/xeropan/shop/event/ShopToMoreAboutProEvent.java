package com.application.xeropan.shop.event;

import com.application.xeropan.core.event.Event;

/**
 * The shop switched to its more-about-PRO state (one product with a buy button).
 */
public class ShopToMoreAboutProEvent extends Event {
}
