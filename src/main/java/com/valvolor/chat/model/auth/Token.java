package com.valvolor.chat.model.auth;

/**
 * The key the chat server knows the user by, sent as the x-api-key header.
 */
public class Token {

    private final String apiKey;

    public Token(String apiKey) {
        this.apiKey = apiKey;
    }

    public String getApiKey() {
        return apiKey;
    }
}
