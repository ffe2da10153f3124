package com.application.xeropan.shop.event;

import com.application.xeropan.core.event.Event;

/**
 * The shop switched to its base state (products and buttons).
 */
public class ShopToBaseEvent extends Event {
}
