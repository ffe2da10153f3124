package com.application.xeropan.core.event;

/**
 * The user logged in and the island was reloaded for the new user.
 */
public class LoggedInAndUpdateIslandEvent extends Event {
}
