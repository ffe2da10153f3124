package com.application.xeropan.core.event;

/**
 * Base of every message posted on the ServiceBus. Subscribers receive the concrete subclass.
 */
public abstract class Event {
}
