package com.application.xeropan.classroom.model;

import com.application.xeropan.core.event.Event;

/**
 * Posted when the classroom service no longer knows the student; open classroom screens close.
 */
public class StudentNotFoundEvent extends Event {
}
