/*
 * Carries a BadgeInfo, fixed when the event is built, to whatever receives the event; receivers
 * only read it through getBadgeInfo.
 */
package com.application.xeropan.core.event;

import com.application.xeropan.models.dto.BadgeInfo;

/**
 * New badge counts for the expression learner button.
 */
public class UpdateExpressionLearnerButtonBadgeEvent extends Event {

    private final BadgeInfo badgeInfo;

    public UpdateExpressionLearnerButtonBadgeEvent(BadgeInfo badgeInfo) {
        this.badgeInfo = badgeInfo;
    }

    public BadgeInfo getBadgeInfo() {
        return badgeInfo;
    }
}
