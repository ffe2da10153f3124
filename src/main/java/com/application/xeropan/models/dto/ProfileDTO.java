package com.application.xeropan.models.dto;

/**
 * A user's profile page: the user, whether the signed-in user follows them, and their league.
 */
public class ProfileDTO extends BaseResponseDTO {
    private UserDTO user;
    private boolean followed;
    private LeagueDTO league;

    public UserDTO getUser() {
        return user;
    }

    public boolean isFollowed() {
        return followed;
    }

    public LeagueDTO getLeague() {
        return league;
    }
}
