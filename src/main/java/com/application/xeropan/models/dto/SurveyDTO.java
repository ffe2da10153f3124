package com.application.xeropan.models.dto;

/**
 * Body of the survey completion request.
 */
public class SurveyDTO {
}
