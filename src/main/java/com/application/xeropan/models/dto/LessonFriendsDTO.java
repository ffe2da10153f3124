package com.application.xeropan.models.dto;

import java.util.List;

/**
 * Friends' (or classmates') results on one lesson.
 */
public class LessonFriendsDTO {
    private List<FriendDTO> friends;

    public List<FriendDTO> getFriends() {
        return friends;
    }
}
