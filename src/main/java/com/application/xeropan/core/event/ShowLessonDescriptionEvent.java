package com.application.xeropan.core.event;

/**
 * The lesson's content (its description) was asked for as help on the visible test.
 */
public class ShowLessonDescriptionEvent extends Event {
}
