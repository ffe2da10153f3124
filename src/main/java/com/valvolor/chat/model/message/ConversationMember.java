package com.valvolor.chat.model.message;

/**
 * The member the chat server made of the user when the conversation was joined.
 */
public class ConversationMember {

    private String userId;
    private String name;

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }
}
