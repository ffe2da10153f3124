package com.application.xeropan.classroom.model;

import java.io.Serializable;
import java.util.List;

/**
 * The signed-in user as the classroom service knows them. externalId is the user's id in the
 * main service; token authorises the classroom calls made for this student.
 */
public class Student implements Serializable {
    private String id;
    private long externalId;
    private String token;
    private List<Interest> interests;

    public String getId() {
        return id;
    }

    public long getExternalId() {
        return externalId;
    }

    public String getToken() {
        return token;
    }

    public List<Interest> getInterests() {
        return interests;
    }
}
