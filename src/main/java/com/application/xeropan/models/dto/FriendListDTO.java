package com.application.xeropan.models.dto;

/**
 * Answer of the friend list request by user code; passed through to its callers.
 */
public class FriendListDTO {
}
