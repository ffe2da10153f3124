package com.application.xeropan.classroom.model;

/**
 * Body of the request that changes the user's name.
 */
public class NameRequest {
    private String name;

    public NameRequest(String name) {
        this.name = name;
    }
}
