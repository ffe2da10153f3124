package com.application.xeropan.core.event;

/**
 * An info screen was opened over the profile; the profile skips its next refresh.
 */
public class ProfileInfoOpenedEvent extends Event {
}
