package com.application.xeropan.models.dto;

/**
 * A category of the lesson catalogue; passed through to its callers.
 */
public class LessonCatalogueCategoryDTO {
}
