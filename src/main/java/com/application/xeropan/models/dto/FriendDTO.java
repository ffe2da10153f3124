package com.application.xeropan.models.dto;

/**
 * A friend (followed user) as friend lists show it; opened as a UserDTO on the friend's profile.
 */
public class FriendDTO extends UserDTO {
}
