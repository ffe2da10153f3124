package com.application.xeropan.core.event;

/**
 * The onboarding lesson, started from the onboarding screens, has ended.
 */
public class OnBoardingLessonFinishedEvent extends Event {
}
