package com.application.xeropan.classroom.model;

import com.application.xeropan.core.event.Event;

/**
 * Posted when a classroom row was tapped, so the profile blocks further taps while it opens.
 */
public class ClassroomItemClickedEvent extends Event {
}
