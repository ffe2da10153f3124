package com.application.xeropan.core.event;

/**
 * The grammar help of the visible test was asked for.
 */
public class ShowGrammar extends Event {
}
