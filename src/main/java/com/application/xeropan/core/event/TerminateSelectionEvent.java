package com.application.xeropan.core.event;

/**
 * Any text selection in the chat is to be ended.
 */
public class TerminateSelectionEvent extends Event {
}
