package com.application.xeropan.chat.model;

/**
 * Body of a message sent to the chatbot endpoint: who writes, what, and to which bot persona.
 */
public class ChatMessageForm {
    private String userName;
    private String message;
    private String partner;

    public ChatMessageForm(String userName, String message, String partner) {
        this.userName = userName;
        this.message = message;
        this.partner = partner;
    }

    public String getUserName() {
        return userName;
    }

    public String getMessage() {
        return message;
    }

    public String getPartner() {
        return partner;
    }
}
