package com.application.xeropan.models.dto;

import java.io.Serializable;
import java.util.List;

/**
 * A weekly league: the user's own entry, the leading users and the previous champions.
 */
public class LeagueDTO implements Serializable {
    private UserDTO user;
    private List<UserDTO> topUsers;
    private List<UserDTO> previousChampions;

    public UserDTO getUser() {
        return user;
    }

    public List<UserDTO> getTopUsers() {
        return topUsers;
    }

    public List<UserDTO> getPreviousChampions() {
        return previousChampions;
    }
}
