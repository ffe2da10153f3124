package com.application.xeropan.core.event;

/**
 * The method help (how to solve this kind of page) was asked for on the visible page.
 */
public class ShowLessonMethodicEvent extends Event {
}
