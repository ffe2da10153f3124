package com.application.xeropan.core.event;

/**
 * An expression's translation popup opened over a lesson page; playing media stops.
 */
public class ExpressionPopupShownEvent extends Event {
}
