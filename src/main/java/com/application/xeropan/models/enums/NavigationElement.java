package com.application.xeropan.models.enums;

/**
 * A forward step of the onboarding screens; the navigation stack keeps them so that back can undo
 * the last step.
 */
public enum NavigationElement {
    FROM_START_TO_SOCIAL,
    FROM_START_TO_LANGUAGE,
    FROM_LANGUAGE_TO_GOAL,
    FROM_GOAL_TO_LEVEL,
    FROM_LEVEL_TO_PRO_OFFER
}
