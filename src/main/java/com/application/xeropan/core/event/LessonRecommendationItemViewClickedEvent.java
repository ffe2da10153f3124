package com.application.xeropan.core.event;

/**
 * A lesson recommendation on the island was tapped.
 */
public class LessonRecommendationItemViewClickedEvent extends Event {
}
