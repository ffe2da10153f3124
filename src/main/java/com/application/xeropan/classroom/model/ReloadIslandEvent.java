package com.application.xeropan.classroom.model;

import com.application.xeropan.core.event.Event;

/**
 * Asks the island page to load its content again (after a classroom join or leave).
 */
public class ReloadIslandEvent extends Event {
}
