package com.application.xeropan.core.event;

/**
 * The correct answer of a test was revealed to the user (the name's spelling is the one the code uses).
 */
public class CorrectAnswerPuchasedEvent extends Event {
}
