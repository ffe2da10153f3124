package com.application.xeropan.core.event;

import com.application.xeropan.ProfileFriendActivity;

/**
 * The user followed or unfollowed another user from a profile. position is the other user's place
 * in the list the profile was opened from (-1 when none), openFrom that list.
 */
public class FriendFollowEventFromProfile extends Event {

    private final boolean follow;
    private final int position;
    private final int userId;
    private final ProfileFriendActivity.OpenFrom openFrom;

    public FriendFollowEventFromProfile(boolean follow, int position, int userId, ProfileFriendActivity.OpenFrom openFrom) {
        this.follow = follow;
        this.position = position;
        this.userId = userId;
        this.openFrom = openFrom;
    }

    public boolean isFollow() {
        return follow;
    }

    public int getPosition() {
        return position;
    }

    public int getUserId() {
        return userId;
    }

    public ProfileFriendActivity.OpenFrom getOpenFrom() {
        return openFrom;
    }
}
