package com.application.xeropan.classroom.model;

import com.application.xeropan.core.event.Event;

/**
 * Posted after the student's interests were saved on the classroom service.
 */
public class InterestsSavedEvent extends Event {
}
