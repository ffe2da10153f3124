package com.application.xeropan.core.event;

/**
 * The CEO message bubble on the island was hidden.
 */
public class CeoMessageHideEvent extends Event {
}
