package com.application.xeropan.core.event;

/**
 * The grammar search results list lost its subscription to the search results and asks to be subscribed again.
 */
public class GrammarSearchResultSubscriberErrorEvent extends Event {
}
