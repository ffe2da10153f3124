package com.application.xeropan.core.event;

/**
 * The correct-answer button of a test's help panel was tapped; the help panel hides.
 */
public class HideHelpCorrectAnswerClickedEvent extends Event {
}
