/*
 * Holds the A/B test variants the server assigned, as read-only fields. No constructor or setter
 * here assigns them, so they are filled only by deserialization. Any boolean the server leaves out
 * reads false, and onBoardingLessonInfo stays null.
 */
package com.application.xeropan.models.dto;

import java.io.Serializable;

/**
 * The A/B test variants the server assigned to the user.
 */
public class AbInfoDTO implements Serializable {
    /**
     * Null when the answer carries no onboarding lesson variant; callers must check before reading
     * it.
     */
    private OnBoardingLessonInfoDTO onBoardingLessonInfo;
    private boolean biggerOnboardingSubscriptionCTA;
    private boolean forceTapToFirstThematic;
    private boolean scrollToFirstThematicAfterHighlight;
    private boolean continueWithLastLearnedLesson;

    public OnBoardingLessonInfoDTO getOnBoardingLessonInfo() {
        return onBoardingLessonInfo;
    }

    public boolean hasBiggerOnboardingSubscriptionCTA() {
        return biggerOnboardingSubscriptionCTA;
    }

    public boolean shouldForceTapToFirstThematic() {
        return forceTapToFirstThematic;
    }

    public boolean shouldScrollToFirstThematicAfterHighlight() {
        return scrollToFirstThematicAfterHighlight;
    }

    public boolean continueWithLastLearnedLesson() {
        return continueWithLastLearnedLesson;
    }
}
