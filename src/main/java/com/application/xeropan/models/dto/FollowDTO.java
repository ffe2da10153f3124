package com.application.xeropan.models.dto;

/**
 * Answer of a follow request; the callers only need to know that it succeeded.
 */
public class FollowDTO {
}
