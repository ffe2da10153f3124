package com.application.xeropan.chat;

import com.application.xeropan.core.event.Event;

/**
 * Posted when the user sends while a bot reply is still typing out: the bubbles show their full
 * text at once.
 */
public class FinishPendingMessages extends Event {
}
