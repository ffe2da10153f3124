package com.application.xeropan.shop.event;

import com.application.xeropan.core.event.Event;

/**
 * The shop switched to its already-PRO state.
 */
public class ShopToProEvent extends Event {
}
