package com.application.xeropan.models.dto;

/**
 * What the expression learner button's badge shows.
 */
public class BadgeInfo {
}
