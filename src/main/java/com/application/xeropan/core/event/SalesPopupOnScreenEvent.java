package com.application.xeropan.core.event;

/**
 * A sales popup (the PRO offer) is on screen.
 */
public class SalesPopupOnScreenEvent extends Event {
}
