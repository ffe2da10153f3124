package com.application.xeropan.classroom.model;

import java.util.List;

/**
 * Body of the request that saves the student's interests; accessToken is the main service's
 * token of the user.
 */
public class InterestsRequest {
    private String accessToken;
    private List<Interest> interests;

    public InterestsRequest(String accessToken, List<Interest> interests) {
        this.accessToken = accessToken;
        this.interests = interests;
    }
}
