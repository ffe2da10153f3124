package com.application.xeropan.core.event;

/**
 * The server's sales flow answered; the PRO banner shows or hides accordingly.
 */
public class ShowProBannerEvent extends Event {
}
