package com.application.xeropan.core.event;

import com.application.xeropan.ProfileFriendActivity;
import com.application.xeropan.models.dto.FriendDTO;

/**
 * The options of a friend were asked for (show profile, remove). position is the friend's place in
 * the list, openFrom that list.
 */
public class ProfileFriendEvent extends Event {

    private final FriendDTO currentFriend;
    private final int position;
    private final ProfileFriendActivity.OpenFrom openFrom;

    public ProfileFriendEvent(FriendDTO currentFriend, int position, ProfileFriendActivity.OpenFrom openFrom) {
        this.currentFriend = currentFriend;
        this.position = position;
        this.openFrom = openFrom;
    }

    public FriendDTO getCurrentFriend() {
        return currentFriend;
    }

    public int getPosition() {
        return position;
    }

    public ProfileFriendActivity.OpenFrom getOpenFrom() {
        return openFrom;
    }
}
