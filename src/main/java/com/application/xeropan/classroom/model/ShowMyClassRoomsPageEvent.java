package com.application.xeropan.classroom.model;

import com.application.xeropan.core.event.Event;

/**
 * Asks the profile to switch to its "my classes" page.
 */
public class ShowMyClassRoomsPageEvent extends Event {
}
