package com.application.xeropan.core.event;

/**
 * The full-screen sales popup was closed.
 */
public class FullScreenSalesPopupCloseEvent extends Event {
}
