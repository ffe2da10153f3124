package com.application.xeropan.models.dto;

/**
 * Answer of the followers request; passed through to its callers.
 */
public class FollowersDTO {
}
