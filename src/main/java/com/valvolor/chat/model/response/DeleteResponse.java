package com.valvolor.chat.model.response;

/**
 * Answer of a message delete: the id of the message and whether it was deleted.
 */
public class DeleteResponse {

    private String id;
    private boolean deleted;

    public String getId() {
        return id;
    }

    public boolean isDeleted() {
        return deleted;
    }
}
