package com.application.xeropan.shop.event;

import com.application.xeropan.core.event.Event;

/**
 * The user dismissed the more-about-PRO screen (the name's spelling is the one the code uses).
 */
public class MoreAbourProDismissEvent extends Event {
}
