package com.application.xeropan.models.dto;

import java.util.List;

/**
 * The user's friend list after a change (e.g. a removed friend).
 */
public class ProfileFriendsDTO {
    private List<FriendDTO> friends;

    public List<FriendDTO> getFriends() {
        return friends;
    }
}
