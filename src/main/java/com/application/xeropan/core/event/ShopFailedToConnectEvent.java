package com.application.xeropan.core.event;

/**
 * The billing service could not be reached, so the shop cannot sell.
 */
public class ShopFailedToConnectEvent extends Event {
}
